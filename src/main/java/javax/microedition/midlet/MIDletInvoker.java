/*
 * Lets the runtime call a `MIDlet`'s protected lifecycle methods: `MIDlet`'s static initializer
 * calls `initialize`, which installs an instance through `setInvoker`, and each invoke method
 * forwards to the same-package protected method.
 */
package javax.microedition.midlet;

/**
 * Supports invocation of MIDlet methods in server.
 */
final class MIDletInvoker extends com.galrara.midp.runtime.MIDletInvoker
{
    public void invokeDestroyApp(MIDlet aMidlet, boolean aUnconditional) throws Exception
    {
        aMidlet.destroyApp(aUnconditional);
    }

    public void invokePauseApp(MIDlet aMidlet) throws Exception
    {
        aMidlet.pauseApp();
    }

    public void invokeStartApp(MIDlet aMidlet) throws Exception
    {
        aMidlet.startApp();
    }

    static void initialize()
    {
        setInvoker(new MIDletInvoker());
    }
}
