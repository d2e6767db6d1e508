/*
 * Stand-in for the OS side of MIDletSuiteAMS: the end of the VM process.
 */
package com.galrara.midp.runtime;

final class MIDletSuiteAMSNatives {
    static void _exit(int aStatus) {
        java.lang.System.exit(aStatus);
    }

    static void _unloadClasses() {
    }
}
