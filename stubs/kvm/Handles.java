/*
 * Stand-in helper: the OS side's handle tables. Handles are positive ints from 1.
 */
package kvm;

import java.util.HashMap;
import java.util.Map;

public final class Handles<T> {
    private final Map<Integer, T> iObjects = new HashMap<>();
    private int iNext = 1;

    public synchronized int add(T aObject) {
        int handle = iNext++;
        iObjects.put(handle, aObject);
        return handle;
    }

    public synchronized T get(int aHandle) {
        return iObjects.get(aHandle);
    }

    public synchronized T remove(int aHandle) {
        return iObjects.remove(aHandle);
    }
}
