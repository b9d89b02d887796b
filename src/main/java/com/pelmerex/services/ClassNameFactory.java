package com.pelmerex.services;

/**
 * Creates instances of the class named by its fully qualified name, loaded through the class
 * loader set (or, when none is set, the one that loaded this factory). The class must have a
 * public no-argument constructor. Any failure is printed and create returns null.
 */
abstract class ClassNameFactory<T> {

    private final Class<T> type;
    private String m_strClassName = null;
    private ClassLoader m_classLoader = null;

    ClassNameFactory(Class<T> type) {
        this.type = type;
    }

    public T create() {
        try {
            Class<?> implementation = m_classLoader != null
                    ? Class.forName(m_strClassName, true, m_classLoader)
                    : Class.forName(m_strClassName);
            return type.cast(implementation.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes effect on the next create call.
     */
    public void setImplementationClassName(String strClassName) {
        m_strClassName = strClassName;
    }

    public void setClassLoader(ClassLoader classLoader) {
        m_classLoader = classLoader;
    }
}
