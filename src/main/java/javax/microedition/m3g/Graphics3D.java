package javax.microedition.m3g;

/**
 * The M3G rendering context, finalized through Platform.
 */
public class Graphics3D
{
    Graphics3D()
    {
        Platform.registerFinalizer(this);
    }
}
