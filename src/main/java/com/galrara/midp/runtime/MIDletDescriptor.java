package com.galrara.midp.runtime;

/**
 * A <tt>MIDletDescriptor</tt> encapsulates the values specified for each MIDlet
 * of a suite.
 */
final class MIDletDescriptor
    {
    /**
     * Fields are package-visible and set directly, with no validation.
     */
    int iId;
    String iName;
    String iClassName;
    String iIconName;
    String iHome;
    }
