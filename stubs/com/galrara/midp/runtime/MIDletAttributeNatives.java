/*
 * Stand-in for the phone's store of installed MIDlet attributes: the attributes of the running
 * suite (its descriptor and manifest).
 */
package com.galrara.midp.runtime;

import java.util.Hashtable;

final class MIDletAttributeNatives {
    static int _getMIDletAttribute(int aMIDletSuiteId, int aMIDletId, String[] aNames, String[] aValues) {
        Hashtable<?, ?> attributes = MIDletSuiteAMS.getMIDletSuite().getProperties();
        int count = 0;
        for (Object key : attributes.keySet()) {
            if (count == aNames.length) {
                break;
            }
            aNames[count] = (String) key;
            aValues[count++] = (String) attributes.get(key);
        }
        return count;
    }
}
