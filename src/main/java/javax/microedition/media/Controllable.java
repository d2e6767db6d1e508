package javax.microedition.media;

/**
 * An object that hands out Controls.
 */
public interface Controllable
{
    Control[] getControls();

    Control getControl(String aControlType);
}
