package com.pelmerex.services;

import org.perfectjpattern.core.api.creational.factorymethod.IFactoryMethod;

/**
 * Creates the service parameters output class named by its fully qualified class name; it must have
 * a public no-argument constructor.
 */
public interface IServiceParametersOutFactory extends IFactoryMethod<IServiceParametersOut> {

    /**
     * Switch the parameters class at runtime.
     * @param strClassName fully qualified name of the parameters class
     */
    public void setImplementationClassName(String strClassName);

    /**
     * Sets the class loader used to load the parameters class. When none is set,
     * the default class loader is used.
     *
     * @param classLoader the class loader to load the parameters class with
     */
    public void setClassLoader(ClassLoader classLoader);

    class ServiceParametersOutFactory extends ClassNameFactory<IServiceParametersOut> implements IServiceParametersOutFactory {

        /**
         * Created eagerly when the class loads; every caller shares this single instance.
         */
        private static ServiceParametersOutFactory m_serviceFactory = new ServiceParametersOutFactory();

        private ServiceParametersOutFactory() {
            super(IServiceParametersOut.class);
        }

        public static ServiceParametersOutFactory getInstance() {
            return m_serviceFactory;
        }
    }
}
