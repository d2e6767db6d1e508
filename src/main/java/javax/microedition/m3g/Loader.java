package javax.microedition.m3g;

/**
 * Loads M3G objects; registered for finalization through Platform.
 */
public class Loader
{
    Loader()
    {
        Platform.registerFinalizer(this);
    }
}
