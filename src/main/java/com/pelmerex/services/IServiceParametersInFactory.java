package com.pelmerex.services;

import org.perfectjpattern.core.api.creational.factorymethod.IFactoryMethod;

/**
 * Creates the service parameters input class named by its fully qualified class name; it must have
 * a public no-argument constructor.
 */
public interface IServiceParametersInFactory extends IFactoryMethod<IServiceParametersIn> {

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

    class ServiceParametersInFactory extends ClassNameFactory<IServiceParametersIn> implements IServiceParametersInFactory {

        /**
         * Created eagerly when the class loads; every caller shares this single instance.
         */
        private static ServiceParametersInFactory m_serviceFactory = new ServiceParametersInFactory();

        private ServiceParametersInFactory() {
            super(IServiceParametersIn.class);
        }

        public static ServiceParametersInFactory getInstance() {
            return m_serviceFactory;
        }
    }
}
