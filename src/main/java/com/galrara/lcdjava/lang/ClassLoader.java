package com.galrara.lcdjava.lang;

import java.io.InputStream;

/**
 * This class is a minimum implementation of the classloader class that does
 * not touch any of the real class loading stuff.
 */
public class ClassLoader
{
    public ClassLoader() {
    }

    public ClassLoader(Class aExample) {
    }

    public InputStream getResourceAsStream(String aName) {
        // Every lookup goes through the Object class, whatever class was passed to the
        // constructor.
        return iExample.getResourceAsStream(aName);
    }

    /** The class used to look up resources */
    static {
        Class tempClass = null;
        try {
            tempClass = Class.forName("java.lang.Object");
        } catch (ClassNotFoundException ex) {
        }
        // If java.lang.Object cannot be found, iExample stays null.
        iExample = tempClass;
    }
    private static Class iExample;
}
