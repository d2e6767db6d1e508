package javax.microedition.m3g;

/**
 * The base of the M3G scene objects: a native object, released through Platform once the Java
 * object is finalized.
 */
public abstract class Object3D
{
    int iHandle;

    Object3D(int aHandle)
    {
        iHandle = aHandle;
        Platform.registerFinalizer(this);
    }

    final void registeredFinalize()
    {
        Platform.finalizeObject(iHandle);
    }
}
