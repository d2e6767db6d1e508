/*
 * Implements the platform runtime on top of a native layer identified by one handle, created once
 * for the single RUNTIME instance. The constructor reads system properties and the system output
 * stream from native code, and later methods pass iHandle back for character conversion, property
 * lookup and security policies. Every encoding request goes through getCharConverter, which picks
 * a Java UTF-8 converter or a native one. Property lookup tries the stored table, then a handler
 * class named after the key, then native dynamic properties. MIDlet start and destroy calls
 * forward suite name and vendor to native code.
 */
package com.galrara.midp.runtime;

import com.galrara.midp.io.CharConverter;
import com.galrara.midp.io.CharacterSet;
import com.galrara.midp.io.GenericInputStreamReader;
import com.galrara.midp.io.GenericOutputStreamWriter;
import com.galrara.midp.io.UTF8Converter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

final class Runtime implements com.galrara.j2me.Runtime {
    private static final String PROPERTY_HANDLER_CLASS_PREFIX =
        "com.galrara.midp.runtime.properties.Property_";

    /**
     * Set by the field initializer before the constructor body runs, which is why the constructor
     * can check it for zero.
     */
    private int                 iHandle = _initialize();
    /**
     * String keys and values: two built-in defaults, then native properties, then command-line
     * ones, each later put replacing an earlier value for the same key.
     */
    private Hashtable           iProperties;
    /**
     * When false, a key missing from the table and with no handler class resolves to null.
     */
    private boolean             iDynamicProperties;
    private OutputStream        iSystemOutput;

    /**
     * Created during class initialization, so a failed native initialization makes loading this
     * class fail with the RuntimeException wrapped in an ExceptionInInitializerError.
     */
    static Runtime              RUNTIME = new Runtime();

    private Runtime() {
        if (iHandle == 0) throw new RuntimeException("Runtime initialization failed");

        iProperties = initializeProperties();
        iSystemOutput = initializeSystemOutput();
    }

    // com.galrara.j2me.Runtime

    public char[] byteToCharArray(byte[] aBytes, int aOffset, int aLength, String aEncoding) {
        CharConverter converter = getCharConverter(aEncoding);

        // An unsupported encoding yields null, while a failed conversion becomes an unchecked
        // RuntimeException.
        if (converter == null) return null;

        try {
            return converter.convertToUnicode(aBytes, aOffset, aLength, false);
        } catch (IOException ex) {
            throw new RuntimeException("Encoding exception");
        }
    }

    public byte[] charToByteArray(char[] aChars, int aOffset, int aLength, String aEncoding) {
        CharConverter converter = getCharConverter(aEncoding);

        if (converter == null) return null;

        try {
            return converter.convertFromUnicode(aChars, aOffset, aLength);
        } catch (IOException ex) {
            throw new RuntimeException("Encoding exception");
        }
    }

    public OutputStream getSystemOutput() {
        return iSystemOutput;
    }

    public String getSystemProperty(String aKey) {
        // A key present in the table always wins over handler classes and native dynamic lookup.
        String property = (String) iProperties.get(aKey);

        if (property != null) return property;

        try {
            // For example, key "a.b" maps to handler class
            // com.galrara.midp.runtime.properties.Property_a_b.
            String formattedKey = aKey.replace('.', '_');
            String propertyHandlerClassName = PROPERTY_HANDLER_CLASS_PREFIX.concat(formattedKey);
            // Any failure here, such as no class for the key, a class that cannot be instantiated
            // or is not a PropertyHandler, or an exception from getProperty, falls through to the
            // catch.
            Class propertyHandlerClass = Class.forName(propertyHandlerClassName);
            PropertyHandler handler = (PropertyHandler) propertyHandlerClass.newInstance();

            // A handler's result, even null, is returned without consulting native dynamic
            // properties.
            return handler.getProperty();
        } catch (Exception e) {
            // Native dynamic lookup runs only after the handler path failed; with dynamic
            // properties off the method returns null.
            if (iDynamicProperties) return _getDynamicProperty(iHandle, aKey);
        }

        return null;
    }

    public Reader getReader(String aEncoding, InputStream aInputStream) {
        CharConverter charConverter = getCharConverter(aEncoding);

        // Each call makes a new converter; an unsupported encoding gives null instead of a reader.
        if (charConverter != null) return new GenericInputStreamReader(charConverter, aInputStream);

        return null;
    }

    public Writer getWriter(String aEncoding, OutputStream aOutputStream) {
        CharConverter charConverter = getCharConverter(aEncoding);

        if (charConverter != null) return new GenericOutputStreamWriter(charConverter, aOutputStream);

        return null;
    }

    public void uncaughtException(Thread aThread, Throwable aThrowable) {
        // Hands the failing thread and its throwable to a new Destroyer, starts it, and returns.
        new Destroyer(aThread, aThrowable).start();
    }

    SecurityPolicy getTrustedSecurityPolicy(MIDletSuite aMIDletSuite,
                                            int aId,
                                            int aIncarnation,
                                            String aPolicyName,
                                            String aProtectionDomain,
                                            String aHomeDir) {
        Hashtable midletSuiteProperties = aMIDletSuite.getProperties();

        String name = (String) midletSuiteProperties.get("MIDlet-Name");
        String vendor = (String) midletSuiteProperties.get("MIDlet-Vendor");

        // Native argument order is vendor then name, followed by an empty extra string; a missing
        // MIDlet-Name or MIDlet-Vendor is sent as an empty string, and a zero handle makes
        // makeSecurityPolicy throw.
        return makeSecurityPolicy(_getTrustedSecurityPolicy(iHandle,
                                                            aId,
                                                            (vendor != null) ? vendor :
                                                                               "",
                                                            (name != null) ? name :
                                                                             "",
                                                            "",
                                                            aPolicyName,
                                                            aProtectionDomain,
                                                            aHomeDir),
                                  aId,
                                  aIncarnation);
    }

    SecurityPolicy getUntrustedSecurityPolicy(MIDletSuite aMIDletSuite,
                                              int aId,
                                              int aIncarnation,
                                              String aPolicyName,
                                              String aHomeDir) {
        Hashtable midletSuiteProperties = aMIDletSuite.getProperties();

        String name = (String) midletSuiteProperties.get("MIDlet-Name");
        String vendor = (String) midletSuiteProperties.get("MIDlet-Vendor");

        // Same as the trusted path but with no protection domain and no extra argument.
        return makeSecurityPolicy(_getUntrustedSecurityPolicy(iHandle,
                                                              aId,
                                                              (vendor != null) ? vendor :
                                                                                 "",
                                                              (name != null) ? name :
                                                                               "",
                                                              aPolicyName,
                                                              aHomeDir),
                                  aId,
                                  aIncarnation);
    }

    void addCommandLineProperties(Hashtable aProperties) {
        if (aProperties != null) {
            // Runs after the constructor has loaded defaults and native properties, so
            // command-line values replace them for equal keys; a null table is ignored.
            for (Enumeration e = aProperties.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();

                iProperties.put(key, aProperties.get(key));
            }
        }
    }

    boolean startMIDlet(MIDletSuite aMIDletSuite, int aMSId, int aMIDletId, String aHomeDir) {
        Hashtable midletSuiteProperties = aMIDletSuite.getProperties();

        // Unlike the security policy methods, a missing name or vendor is passed as null, and the
        // runtime handle is not sent.
        return _startMIDlet(aMSId,
                            aMIDletId,
                            (String) midletSuiteProperties.get("MIDlet-Name"),
                            (String) midletSuiteProperties.get("MIDlet-Vendor"),
                            aHomeDir);
    }

    void midletDestroyed(MIDletSuite aMIDletSuite, int aMSId, int aMIDletId, String aHomeDir) {
        Hashtable midletSuiteProperties = aMIDletSuite.getProperties();

        _midletDestroyed(aMSId,
                         aMIDletId,
                         (String) midletSuiteProperties.get("MIDlet-Name"),
                         (String) midletSuiteProperties.get("MIDlet-Vendor"),
                         aHomeDir);
    }

    // Non API -------------------------------------------------------------------------------

    private CharConverter getCharConverter(String aEncoding) {
        // UTF-8 never reaches native code; other names are canonicalized first, and a zero native
        // handle means no converter, so the method returns null.
        if (isUTF8(aEncoding)) return new UTF8Converter();

        int handle = _getCharConverter(iHandle, CharacterSet.getCanonicalName(aEncoding));

        return (handle != 0) ? new NativeCharConverter(handle) : null;
    }

    private Hashtable initializeProperties() {
        Hashtable properties = new Hashtable();

        // our stuff

        properties.put("microedition.profiles", "MIDP-1.0 MIDP-2.0");
        properties.put("microedition.jtwi.version", "1.0");

        // native stuff

        String[] plist = _getProperties(iHandle);

        // Native pairs are stored after the two defaults above, so a native key with the same name
        // replaces a default.
        if (plist != null) {
            // The array alternates key and value, so {"a","1","b","2"} stores a=1 and b=2; an odd
            // length throws ArrayIndexOutOfBoundsException on the last key.
            for (int i = 0, length = plist.length; i < length; i += 2) {
                properties.put(plist[i], plist[i + 1]);
            }
        }

        // Read once here; getSystemProperty relies on this flag for every later lookup.
        iDynamicProperties = _haveDynamicProperties(iHandle);

        return properties;
    }

    private OutputStream initializeSystemOutput() {
        int handle = _getSystemOutput(iHandle);

        // When native code has no output, getSystemOutput returns null.
        return (handle != 0) ? new SystemOutput(handle) : null;
    }

    private boolean isUTF8(String aEncoding) {
        // Matches "UTF-8" exactly, or case-insensitively with underscores read as hyphens, so
        // "utf_8" and "Utf-8" match while "UTF8" does not; a null encoding makes toUpperCase throw
        // NullPointerException.
        return "UTF-8".equals(aEncoding)
               || "UTF-8".equals(aEncoding.toUpperCase().replace('_', '-'));
    }

    private SecurityPolicy makeSecurityPolicy(int aHandle, int aId, int aIncarnation) {
        // A zero handle from native code means no policy was produced.
        if (aHandle == 0) throw new RuntimeException("Unable to create SecurityPolicy");

        return new SecurityPolicy(aHandle, aId, aIncarnation);
    }

    // native methods

    private static native int _initialize();

    private static native int _getCharConverter(int aHandle, String aCharsetName);

    private static native String _getDynamicProperty(int aHandle, String aKey);

    private static native String _getEncoding(int aHandle);

    private static native String _getLocale(int aHandle);

    private static native String _getTimeZone(int aHandle);

    private static native String[] _getProperties(int aHandle);

    private static native int _getSystemOutput(int aHandle);

    private static native boolean _haveDynamicProperties(int aHandle);

    private static native int _getTrustedSecurityPolicy(int aHandle,
                                            int aId,
                                            String aVendor,
                                            String aName,
                                            String aExtra,
                                            String aPolicyName,
                                            String aProtectionDomain,
                                            String aHomeDir);

    private static native int _getUntrustedSecurityPolicy(int aHandle,
                                              int aId,
                                              String aVendor,
                                              String aName,
                                              String aPolicyName,
                                              String aHomeDir);

    private static native boolean _startMIDlet(int aMSId,
                                   int aMIDletId,
                                   String aName,
                                   String aVendor,
                                   String aHomeDir);

    private static native void _midletDestroyed(int aMSId,
                                     int aMIDletId,
                                     String aName,
                                     String aVendor,
                                     String aHomeDir);
}
