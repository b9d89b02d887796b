package com.pelmerex.services;

import org.perfectjpattern.core.api.creational.factorymethod.IFactoryMethod;

/**
 * create() narrows the return type to IDownloadService, so callers need no cast.
 */
public interface IDownloadServiceFactory extends IFactoryMethod<IService> {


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

    class ServiceFactory implements IDownloadServiceFactory {


        /**
         * Created eagerly when the class loads; every caller shares this one instance and its
         * settings.
         */
        private static ServiceFactory m_serviceFactory = new ServiceFactory();
        private String m_strClassName = null;
        private ClassLoader m_classLoader = null;


        public static ServiceFactory getInstance() {
            return m_serviceFactory;
        }


        public IDownloadService create() {

            IDownloadService object = null;

            try {
                // Use the configured class loader when one is set
                if (m_classLoader != null) {
                    // The true argument runs the class's static initialisers before the instance
                    // is built.
                    object = (IDownloadService) Class.forName(m_strClassName, true, m_classLoader).newInstance();
                } else {
                    // Without a set loader, the class is resolved through the loader that loaded
                    // this factory.
                    object = (IDownloadService) Class.forName(m_strClassName).newInstance();
                }

            }
            catch (Exception e) {
                // A missing or null class name, a class without an accessible no-argument
                // constructor, or a wrong type all end here, and create returns null.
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
            m_strClassName = strClassName;
        }


        public void setClassLoader(ClassLoader classLoader) {
            m_classLoader = classLoader;
        }
    }
}
