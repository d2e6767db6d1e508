/*
 * initialize throws if native setup fails. nextTest collects garbage and runs pending finalizers
 * before asking native code for the next test name.
 */
package com.galrara.midp.runtime;

final class TestManager {

    static void initialize() {
	if (! _initialize()) {
	    throw new RuntimeException();
	}
    }

    static String nextTest() {
        System.gc();
        com.galrara.lcdjava.lang.SystemExtensions.runFinalization();
	return _nextTest();
    }

    private static native boolean _initialize();
    private static native String _nextTest();

}
