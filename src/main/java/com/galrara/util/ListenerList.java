package com.galrara.util;

/**
* A data structure to store a list of listeners.
* This is not (generally speaking) MT-safe -- it is up to the
* calling class to manage any synchronisation.
*/
public class ListenerList {

    /**
     * Listeners are compared by identity, so a listener already present is not added twice. A new
     * listener goes at the tail.
     */
    public void addListener(Object aListener) {
        // Already present at the head of the list
        if (iListener == aListener) {
            return;
        }
        ListenerList list = this;
        while (list.iNext != null) {
            if (list.iNext.iListener == aListener) {
                return;
            }
            list = list.iNext;
        }
        ListenerList newList = new ListenerList(aListener, null);
        list.iNext = newList;
    }

    /**
     * Callers must keep the returned node as the new head. Removing the head returns the rest,
     * which is null for a one-entry list.
     */
    public ListenerList removeListener(Object aListener) {
        // Removing the head: the rest of the list becomes the new head
        if (iListener == aListener) {
           return iNext;
        }

        ListenerList list = this;
        while (list.iNext != null) {
            if (list.iNext.iListener == aListener) {
                list.iNext = list.iNext.iNext;
                return this;
            }
            list = list.iNext;
        }
        // The listener is not in the list, so the head is unchanged
        return this;
    }

    public Object getListener() {
        return iListener;
    }

    public ListenerList getNext() {
        return iNext;
    }

    public ListenerList(Object aListener, ListenerList aNext) {
        iListener = aListener;
        iNext = aNext;
    }

    private Object iListener;
    private ListenerList iNext;
}
