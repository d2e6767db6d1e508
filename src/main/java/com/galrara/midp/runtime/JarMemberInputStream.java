/*
 * Declares a single accessor that returns an integer handle.
 */
package com.galrara.midp.runtime;

public interface JarMemberInputStream
    {
    int handle();
    }
