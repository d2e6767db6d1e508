/*
 * Stand-in for the KVM's callback dispatcher: one queue of callbacks into Java per dispatch
 * thread (0 events, 1 notifications), run by SystemExtensions.dispatchCallbacks. No stand-in
 * posts to them here: the stand-ins run their callbacks on the event servers (kvm.EventServers).
 */
package com.galrara.lcdjava.lang;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

final class SystemExtensionsNatives {
    private static final ConcurrentHashMap<Integer, BlockingQueue<Runnable>> sQueues = new ConcurrentHashMap<>();

    static void _open(int aId) {
        queue(aId);
    }

    static void _runNextCallback(int aId) {
        try {
            queue(aId).take().run();
        } catch (InterruptedException e) {
        }
    }

    static boolean isRomizingVm() {
        return false;
    }

    private static BlockingQueue<Runnable> queue(int aId) {
        return sQueues.computeIfAbsent(aId, id -> new LinkedBlockingQueue<>());
    }
}
