/*
 * Stand-in for the KVM's finalization service. The agent gives every class that declares
 * registeredFinalize() a finalize() that calls finalized(this); the JVM runs it once, when the
 * object is unreachable. A registered object (known by a phantom reference, which does not keep
 * it reachable and still refers to it while finalize() runs) is then queued, and its
 * registeredFinalize() runs through _runNextRegisteredFinalize.
 */
package com.galrara.lcdjava.lang;

import java.lang.ref.PhantomReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public final class ObjectExtensionsNatives {
    /** The registered objects' references, by identity hash code. */
    private static final Map<Integer, List<PhantomReference<Object>>> sRegistered = new HashMap<>();
    private static final LinkedBlockingQueue<Object> sPending = new LinkedBlockingQueue<>();
    private static final ClassValue<Method> sFinalizers = new ClassValue<>() {
        protected Method computeValue(Class<?> aClass) {
            for (Class<?> c = aClass; c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod("registeredFinalize");
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException e) {
                }
            }
            return null;
        }
    };

    /** An object without registeredFinalize() has nothing to run. */
    static void registerForFinalization(Object aInstance) {
        if (sFinalizers.get(aInstance.getClass()) == null) return;
        Integer key = java.lang.System.identityHashCode(aInstance);
        synchronized (sRegistered) {
            sRegistered.computeIfAbsent(key, k -> new ArrayList<>())
                    .add(new PhantomReference<>(aInstance, null));
        }
    }

    /** The finalize() that the agent adds: queues the object if it was registered. */
    public static void finalized(Object aInstance) {
        Integer key = java.lang.System.identityHashCode(aInstance);
        synchronized (sRegistered) {
            List<PhantomReference<Object>> refs = sRegistered.get(key);
            if (refs == null || !refs.removeIf(r -> r.refersTo(aInstance))) return;
            if (refs.isEmpty()) sRegistered.remove(key);
        }
        sPending.add(aInstance);
    }

    /**
     * Runs the next pending registeredFinalize() and returns 2, or returns 0 when none is pending.
     * BLOCKING (0) waits for one; NONBLOCKING, when none is queued, first lets the JVM run its
     * pending finalizers (those that a System.gc() has just found).
     */
    static int _runNextRegisteredFinalize(int aBlockingMode) {
        Object next;
        try {
            if (aBlockingMode == 0) {
                next = sPending.take();
            } else if ((next = sPending.poll()) == null) {
                java.lang.System.runFinalization();
                next = sPending.poll();
            }
        } catch (InterruptedException e) {
            return 0;
        }
        if (next == null) return 0;
        try {
            sFinalizers.get(next.getClass()).invoke(next);
        } catch (Throwable ignored) {
            // As for the JVM's finalizers, what registeredFinalize throws is dropped.
        }
        return 2;
    }
}
