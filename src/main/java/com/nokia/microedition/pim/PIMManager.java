package com.nokia.microedition.pim;

import com.galrara.epoc.events.MIDEventServer;

/**
 * The PIM service of the running suite: one instance, with the event server on which its
 * native dialogues and lists report.
 */
public final class PIMManager {
    private static PIMManager sInstance;

    private MIDEventServer iEventServer;

    private PIMManager() {
        iEventServer = new MIDEventServer("java-pim");
    }

    public static synchronized PIMManager getInstance() {
        if (sInstance == null) {
            sInstance = new PIMManager();
        }
        return sInstance;
    }

    int getEventSourceHandle() {
        return iEventServer.getHandle();
    }
}
