package javax.microedition.m3g;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A MIDlet in the M3G package: it makes and releases an M3G object and syncs on an image, as
 * the M3G classes do through Platform.
 */
public class M3G extends MIDlet {
    protected void startApp() {
        Object3D object = new IndexBuffer(7) {
        };
        Platform.sync(Image.createImage(4, 4));
        object.registeredFinalize();
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean aUnconditional) {
    }
}
