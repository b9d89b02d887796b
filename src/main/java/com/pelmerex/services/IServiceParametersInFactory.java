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

    class ServiceParametersInFactory implements IServiceParametersInFactory {


        /**
         * Created eagerly when the class loads; every caller shares this single instance.
         */
        private static ServiceParametersInFactory m_serviceFactory = new ServiceParametersInFactory();
        private String m_strClassName = null;
        private ClassLoader m_classLoader = null;


        public static ServiceParametersInFactory getInstance() {
            return m_serviceFactory;
        }


        public IServiceParametersIn create() {

            IServiceParametersIn object = null;

            try {
                // Use the configured class loader when one is set
                if (m_classLoader != null) {
                    // The true argument initialises the class before newInstance is called.
                    object = (IServiceParametersIn) Class.forName(m_strClassName, true, m_classLoader).newInstance();
                } else {
                    // Falls back to the loader that loaded this factory.
                    object = (IServiceParametersIn) Class.forName(m_strClassName).newInstance();
                }

            }
            catch (Exception e) {
                // Any failure, including a null class name or a class that is not an IServiceParametersIn,
                // makes create return null.
                e.printStackTrace();
            }

            return object;
        }


        /**
         * Switch the parameters class at runtime.
         * @param strClassName fully qualified name of the parameters class
         *
         */
        public void setImplementationClassName(String strClassName) {
            // Takes effect on the next create call; earlier instances are unaffected.
            m_strClassName = strClassName;
        }


        public void setClassLoader(ClassLoader classLoader) {
            m_classLoader = classLoader;
        }
    }
}
