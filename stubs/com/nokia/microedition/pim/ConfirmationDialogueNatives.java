/*
 * Stand-in for the phone's PIM confirmation dialogue: the user's answer to each confirmation is
 * the setting kvm.confirm (default true); each is logged.
 */
package com.nokia.microedition.pim;

import java.util.concurrent.atomic.AtomicInteger;

final class ConfirmationDialogueNatives {
    private static final String[] KINDS = { "", "delete item", "commit item", "delete category" };
    private static final AtomicInteger sNextHandle = new AtomicInteger(1);

    static int _createConfirmationDialogue(ConfirmationDialogue aDialogue, int aEventSourceHandle) {
        return sNextHandle.getAndIncrement();
    }

    static void _dispose(ConfirmationDialogue aDialogue, int aEventSourceHandle, int aDialogueHandle) {
    }

    static int _showConfirmationDialogue(int aEventSourceHandle, int aDialogueHandle, int aDialogueType,
            String aItemInfo, String aListInfo) {
        boolean yes = Boolean.parseBoolean(System.getProperty("kvm.confirm", "true"));
        System.err.println("[prompt] " + KINDS[aDialogueType] + " " + aItemInfo + " in " + aListInfo
                + " -> " + yes);
        return yes ? 1 : 0;
    }
}
