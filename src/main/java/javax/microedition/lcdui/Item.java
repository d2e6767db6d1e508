package javax.microedition.lcdui;

/**
 * The base of the items: a label, the toolkit of the MIDlet that made it, and the handle of its
 * native peer, 0 until the subclass has made the peer.
 */
public abstract class Item
    {
    String iLabel;
    Toolkit iToolkit;
    int iHandle;

    Item()
        {
        iToolkit = Toolkit.getToolkit();
        }
    }
