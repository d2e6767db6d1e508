/*
 * Stand-in for the phone's "application error" prompt: whether the user closes a MIDlet after
 * an exception escaped one of its threads. The answer is the setting kvm.closeOnError
 * (default true); each prompt is logged.
 */
package com.galrara.midp.runtime;

final class DestroyerNatives {
    static boolean _isUserRequestingDestruction(Destroyer aDestroyer, String aClassName, String aMessage) {
        boolean close = Boolean.parseBoolean(java.lang.System.getProperty("kvm.closeOnError", "true"));
        java.lang.System.err.println("[prompt] application error " + aClassName + ": " + aMessage
                + " -> " + (close ? "close" : "continue"));
        return close;
    }
}
