package com.pelmerex.services;

import org.perfectjpattern.core.api.creational.factorymethod.IFactoryMethod;

/**
 * Implementations must be named by fully qualified class name and have a public no-argument
 * constructor.
 */
public interface IServiceFactory extends IFactoryMethod<IService> {


    /**
     * Switch the service class at runtime.
     * @param strClassName fully qualified name of the service class
     */
    public void setImplementationClassName(String strClassName);

    /**
     * Sets the class loader used to load the service class. When none is set,
     * the default class loader is used.
     *
     * @param classLoader the class loader to load the service class with
     */
    public void setClassLoader(ClassLoader classLoader);

    class ServiceFactory implements IServiceFactory {


        /**
         * Created eagerly when the class loads; every caller shares this single instance.
         */
        private static ServiceFactory m_serviceFactory = new ServiceFactory();
        private String m_strClassName = null;
        private ClassLoader m_classLoader = null;


        public static ServiceFactory getInstance() {
            return m_serviceFactory;
        }


        public IService create() {

            IService object = null;

            try {
                // Use the configured class loader when one is set
                if (m_classLoader != null) {
                    // The true argument initialises the class before newInstance is called.
                    object = (IService) Class.forName(m_strClassName, true, m_classLoader).newInstance();
                } else {
                    // Falls back to the loader that loaded this factory.
                    object = (IService) Class.forName(m_strClassName).newInstance();
                }

            }
            catch (Exception e) {
                // Any failure, including a null class name or a class that is not an IService,
                // makes create return null.
                e.printStackTrace();
            }

            return object;
        }


        /**
         * Switch the service class at runtime.
         * @param strClassName fully qualified name of the service class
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
