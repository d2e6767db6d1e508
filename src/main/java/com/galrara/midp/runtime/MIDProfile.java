/*
 * Profile for the MIDlet runtime: exit is refused, resource lookups go to MIDletSuiteAMS, and the
 * runtime returned is the shared Runtime.RUNTIME.
 */
package com.galrara.midp.runtime;

import com.galrara.j2me.Profile;

import java.io.IOException;
import java.io.InputStream;

/**
 * MIDProfile implementation.
 */
public final class MIDProfile extends Profile
    {
    public void exit(int aStatus)
        {
        // Always refuses, whatever the status.
        throw new SecurityException();
        }

    public InputStream getResourceAsStream(Class aClass, String aName)
        throws IOException
        {
        return MIDletSuiteAMS.getResourceAsStream(aClass, aName);
        }

    public com.galrara.j2me.Runtime getRuntime()
        {
        return Runtime.RUNTIME;
        }
    }
