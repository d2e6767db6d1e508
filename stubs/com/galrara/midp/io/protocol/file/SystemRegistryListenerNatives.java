/*
 * Stand-in for the OS side of SystemRegistryListener: the phone's notices of drives that come
 * (a memory card put in) or go. A watcher looks at the drives folder every 100 ms and tells the
 * listener, on its event server, of each drive folder that appeared (1) or went (2).
 */
package com.galrara.midp.io.protocol.file;

import java.util.Set;

import com.galrara.gcf.Peer;

import kvm.Handles;

final class SystemRegistryListenerNatives {
    /** An event source: its event server and, once listened to, its watcher. */
    private static final class Source {
        final int iServer;
        Thread iWatcher;

        Source(int aServer) {
            iServer = aServer;
        }
    }

    private static final Handles<Source> sSources = new Handles<>();

    static int _createEventSource(SystemRegistryListener aListener, int aServer) {
        return sSources.add(new Source(aServer));
    }

    /** Starts the source's watcher, from the drives there are now. */
    static int _createEventListener(SystemRegistryListener aListener, int aSource, boolean aAccessChecks) {
        Source source = sSources.get(aSource);
        Set<Character> drives = FileSystemRegistryImplNatives.drives();
        source.iWatcher = new Thread(() -> watch(aListener, source.iServer, drives), "drive watcher");
        source.iWatcher.setDaemon(true);
        source.iWatcher.start();
        return aSource;
    }

    private static void watch(SystemRegistryListener aListener, int aServer, Set<Character> aDrives) {
        for (;;) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            Set<Character> now = FileSystemRegistryImplNatives.drives();
            for (char drive : aDrives) {
                if (!now.contains(drive)) {
                    Peer.post(aServer, aListener, "actionCompleteCallback", 2, drive);
                }
            }
            for (char drive : now) {
                if (!aDrives.contains(drive)) {
                    Peer.post(aServer, aListener, "actionCompleteCallback", 1, drive);
                }
            }
            aDrives = now;
        }
    }

    static void _dispose(SystemRegistryListener aListener, int aSource) {
        Source source = sSources.remove(aSource);
        if (source != null && source.iWatcher != null) {
            source.iWatcher.interrupt();
        }
    }
}
