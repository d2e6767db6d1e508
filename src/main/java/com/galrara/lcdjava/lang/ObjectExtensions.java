package com.galrara.lcdjava.lang;

/**
 * This class is a helper for extending the Object class, by calling native
 * code to run registered finalizers.
 */
public class ObjectExtensions
{
    /**
     * Registers the given object for finalization by the finalizer thread.
     */
    public static native void registerForFinalization(Object aInstance);

    /** This is called from SystemExtensions.runFinalization() */
    static void runFinalization()
    {
        // Run pending finalizers until none are left
        while (_runNextRegisteredFinalize(NONBLOCKING) > 1) ;
    }

    /** KVM-side Finalize functionality */
    private static native int _runNextRegisteredFinalize(int aBlockingMode);
    /**
     * runFinalization passes NONBLOCKING and repeats while the result exceeds 1. The finalizer
     * thread below passes BLOCKING.
     */
    private static final int BLOCKING = 0;
    private static final int NONBLOCKING = 1;

    static {
        // Start a thread to help finalize things
        Thread thread = new Thread() {
                public void run() {
                    while (true)
                    {
                        try
                        {
                            // Waits in native code for the next registered finalizer. Any
                            // Throwable ends this thread for good.
                            _runNextRegisteredFinalize(BLOCKING);
                        }
                        catch (Throwable ex)
                        {
                            // Bomb out
                            return;
                        }
                    }
                }
            };
        // Started once, when this class is first initialized.
        thread.start();
    }
}
