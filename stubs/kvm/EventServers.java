/*
 * Stand-in for the OS's named event servers: each is a queue of callbacks into Java, run one
 * after the other by the server's MIDEventHandler thread.
 */
package kvm;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class EventServers {
    private static final Map<String, Integer> sByName = new HashMap<>();
    private static final Handles<BlockingQueue<Runnable>> sQueues = new Handles<>();

    private EventServers() {
    }

    public static synchronized int find(String aName) {
        Integer handle = sByName.get(aName);
        return handle != null ? handle : -1;
    }

    public static synchronized int create(String aName) {
        int handle = find(aName);
        if (handle < 0) {
            handle = sQueues.add(new LinkedBlockingQueue<>());
            sByName.put(aName, handle);
        }
        return handle;
    }

    /** Runs aCallback later on the thread of the server aHandle. */
    public static void post(int aHandle, Runnable aCallback) {
        BlockingQueue<Runnable> queue = sQueues.get(aHandle);
        if (queue == null) {
            throw new IllegalStateException("No event server " + aHandle);
        }
        queue.add(aCallback);
    }

    /** The loop of a server's thread: runs its callbacks for good. */
    public static void run(int aHandle) {
        BlockingQueue<Runnable> queue = sQueues.get(aHandle);
        for (;;) {
            try {
                queue.take().run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
