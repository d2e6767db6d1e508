package javax.microedition.io.file;

import com.galrara.midp.io.protocol.file.FileSystemRegistryImpl;

import java.util.Enumeration;

/**
 * The registry of the device's file system roots, and of the listeners to their changes.
 */
public final class FileSystemRegistry {
    private FileSystemRegistry() {
    }

    public static boolean addFileSystemListener(FileSystemListener aListener) {
        return FileSystemRegistryImpl.addFileSystemListener(aListener);
    }

    public static boolean removeFileSystemListener(FileSystemListener aListener) {
        return FileSystemRegistryImpl.removeFileSystemListener(aListener);
    }

    public static Enumeration listRoots() {
        return FileSystemRegistryImpl.listRoots();
    }
}
