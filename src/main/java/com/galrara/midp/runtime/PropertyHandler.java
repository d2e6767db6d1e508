package com.galrara.midp.runtime;

/**
 * Supplies one property value; Runtime instantiates implementations by class name to answer system
 * property lookups.
 */
public interface PropertyHandler {
    public String getProperty();
}
