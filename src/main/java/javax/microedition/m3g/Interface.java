package javax.microedition.m3g;

/**
 * The native M3G context of this VM, destroyed through Platform once finalized.
 */
class Interface
{
    private int iHandle;

    Interface(int aHandle)
    {
        iHandle = aHandle;
        Platform.registerFinalizer(this);
    }

    final void registeredFinalize()
    {
        Platform.finalizeInterface(iHandle);
    }
}
