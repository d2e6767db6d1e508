/*
 * Stand-in for the OS side of the runtime (com.galrara.midp.runtime.Runtime): the device's
 * properties, security policies and MIDlet start-up.
 */
package com.galrara.midp.runtime;

final class RuntimeNatives {
    static int _initialize() {
        return 1;
    }

    static String[] _getProperties(int aHandle) {
        return new String[] {
            "microedition.platform", "JVM-" + java.lang.System.getProperty("java.version"),
            "microedition.configuration", "CLDC-1.1",
            "microedition.encoding", "UTF-8",
            "microedition.locale", locale(java.util.Locale.getDefault()),
        };
    }

    /** The locale as "ll-CC", or "ll" without a country. */
    private static String locale(java.util.Locale aLocale) {
        String country = aLocale.getCountry();
        return aLocale.getLanguage() + (country.isEmpty() ? "" : "-" + country);
    }

    static boolean _haveDynamicProperties(int aHandle) {
        return false;
    }

    static int _getSystemOutput(int aHandle) {
        return 1;
    }

    static int _getCharConverter(int aHandle, String aCharsetName) {
        return NativeCharConverterNatives.open(aCharsetName);
    }

    static int _getTrustedSecurityPolicy(int aHandle, int aId, String aVendor, String aName,
            String aExtra, String aPolicyName, String aProtectionDomain, String aHomeDir) {
        return SecurityPolicyNatives.create(true);
    }

    static int _getUntrustedSecurityPolicy(int aHandle, int aId, String aVendor, String aName,
            String aPolicyName, String aHomeDir) {
        return SecurityPolicyNatives.create(false);
    }

    /** The phone lets every MIDlet start. */
    static boolean _startMIDlet(int aMSId, int aMIDletId, String aName, String aVendor,
            String aHomeDir) {
        return true;
    }

    static void _midletDestroyed(int aMSId, int aMIDletId, String aName, String aVendor,
            String aHomeDir) {
    }
}
