package com.pelmerex.services;

import org.perfectjpattern.core.api.creational.factorymethod.IFactoryMethod;

/**
 * create() narrows the return type to IUploadService, so callers need no cast.
 */
public interface IUploadServiceFactory extends IFactoryMethod<IService> {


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

    class ServiceFactory implements IUploadServiceFactory {


        /**
         * Created eagerly when the class loads; all callers share this instance and its
         * configuration.
         */
        private static ServiceFactory m_serviceFactory = new ServiceFactory();
        private String m_strClassName = null;
        private ClassLoader m_classLoader = null;


        public static ServiceFactory getInstance() {
            return m_serviceFactory;
        }


        public IUploadService create() {

            IUploadService object = null;

            try {
                // Use the configured class loader when one is set
                if (m_classLoader != null) {
                    // The true argument runs static initialisers before the instance is built.
                    object = (IUploadService) Class.forName(m_strClassName, true, m_classLoader).newInstance();
                } else {
                    // Without a set loader, the class is resolved through the loader that loaded
                    // this factory.
                    object = (IUploadService) Class.forName(m_strClassName).newInstance();
                }

            }
            catch (Exception e) {
                // Failures are only printed, so a null return from create is the sole sign of an
                // error.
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
            // Passing null restores the default loader for later create calls.
            m_classLoader = classLoader;
        }
    }


}
