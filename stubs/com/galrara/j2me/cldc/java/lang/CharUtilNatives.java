/*
 * Stand-in for the VM's character tables behind CharUtil: the JDK's java.lang.Character.
 */
package com.galrara.j2me.cldc.java.lang;

final class CharUtilNatives {
    static boolean _isLowerCase(char aChar) {
        return Character.isLowerCase(aChar);
    }

    static boolean _isUpperCase(char aChar) {
        return Character.isUpperCase(aChar);
    }

    static boolean _isDigit(char aChar) {
        return Character.isDigit(aChar);
    }

    static char _toLowerCase(char aChar) {
        return Character.toLowerCase(aChar);
    }

    static char _toUpperCase(char aChar) {
        return Character.toUpperCase(aChar);
    }

    static int _digit(char aChar, int aRadix) {
        return Character.digit(aChar, aRadix);
    }
}
