package javax.microedition.io.file;

/**
 * Hears file system roots being added or removed (a memory card inserted or taken out).
 */
public interface FileSystemListener {
    public static final int ROOT_ADDED = 0;

    public static final int ROOT_REMOVED = 1;

    public void rootChanged(int aState, String aRootName);
}
