package com.galrara.lcdjava.lang;

/**
 * This class is a helper for extending the System class, by calling native
 * code to do things that can only be handled directly by Symbian OS.
 * It is also used to kick off event processing.
 */
public class SystemExtensions
{
    /**
     * Does nothing.
     */
    public static void loadLibrary(String aLib) {
    }

    /**
     * Runs the pending registered finalizers.
     */
     public static void runFinalization() {
         ObjectExtensions.runFinalization();
     }

    /**
     * Starts event processing by loading the KVM event processor class.
     */
    public static void startEventProcessing()
    {
        try
        {
            // Class.forName also initializes the class, so loading it is what starts processing.
            // The returned Class is not kept.
            Class.forName("com.galrara.midp.runtime.KVMEventProcessor");
        }
        catch (ClassNotFoundException ex)
        {
            // A missing class becomes an unchecked Error instead of returning normally.
            throw new Error("Failed to load the KVM event processor: " + ex);
        }
    }

    /** Entry point for callback processor. Never returns. */
    public static void dispatchCallbacks(int aId)
    {
        // Open KVM callback interface
        _open(aId);
        while (true)
        {
            try
            {
                _runNextCallback(aId);
            }
            catch (Throwable ex)
            {
                // A failing callback is only logged, so the loop keeps dispatching later
                // callbacks.
                System.err.println("Callback threw: " + ex);
            }
        }
    }

    /** Private interfaces to the KVM-side callback dispatcher */
    private static native void _open(int aId);
    private static native void _runNextCallback(int aId);

    /** True if this is a romized version of the VM */
    public static native boolean isRomizingVm();
}
