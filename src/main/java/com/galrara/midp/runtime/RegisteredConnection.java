/*
 * Holds the state of one registered connection in package-visible fields with no accessors.
 */
package com.galrara.midp.runtime;

final class RegisteredConnection {
    int            iId;
    String         iURI;
    String         iMIDletClassName;
    String         iFilter;
    boolean        iDynamic;
    int            iMIDletId;
    MIDletInstance iMIDlet;
    boolean        iOpen;
    long           iLastActive;
    long           iLastOpened;
    long           iLastClosed;

    boolean isActive() {
        // True when the last close is no earlier than the last open and activity came after that
        // close; for example, opened 5, closed 8, active 10 gives true.
        return iLastOpened <= iLastClosed && iLastClosed < iLastActive;
    }
}
