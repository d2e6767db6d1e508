/*
 * Stand-in for the OS side of FileConnectionImpl: the file server's operations on the target of
 * the handle's FilePeer, over the drives folder, with EPOC's error codes.
 */
package com.galrara.midp.io.protocol.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.FileStore;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import com.galrara.gcf.Peer;

import static com.galrara.midp.io.protocol.file.FilePeer.*;

/**
 * Each native looks up the handle's FilePeer, works on the host file that the peer's drive and
 * names map to, and answers with a count, a flag or a negative error code. Some operations take
 * two calls sharing state in the peer: _validateName keeps iNewName for _rename,
 * _setFileConnection keeps iNextNames for _setEndpointToNewValue, and _getLenOfBuf fills iList for
 * _getListData. The hidden and read-only flags come from the peer's side file through has and set,
 * and delete and rename carry them along with move.
 */
final class FileConnectionImplNatives {
    private static FilePeer peer(int aHandle) {
        return (FilePeer) Peer.get(aHandle);
    }

    /** 0 when the target's folder exists, KErrPathNotFound when it does not (still opened). */
    static int _open(FileConnectionImpl aConn, int aHandle, String aUri, int aMode, boolean aCheckAccess) {
        FilePeer peer = peer(aHandle);
        int status = peer.parse(aUri);
        if (status < 0) {
            return status;
        }
        if (!peer.drive().isDirectory()) {
            return KErrNotReady;
        }
        peer.iOpen = true;
        File parent = peer.file().getParentFile();
        return peer.iNames.isEmpty() || parent.isDirectory() ? 0 : KErrPathNotFound;
    }

    static boolean _isOpen(FileConnectionImpl aConn, int aHandle) {
        return peer(aHandle).iOpen;
    }

    private static long store(int aHandle, int aWhich) {
        try {
            FileStore store = Files.getFileStore(peer(aHandle).drive().toPath());
            return aWhich == 0 ? store.getTotalSpace()
                    : aWhich == 1 ? store.getUsableSpace() : store.getTotalSpace() - store.getUnallocatedSpace();
        } catch (IOException e) {
            return KErrNotReady;
        }
    }

    static long _totalSize(FileConnectionImpl aConn, int aHandle) {
        return store(aHandle, 0);
    }

    static long _availableSize(FileConnectionImpl aConn, int aHandle) {
        return store(aHandle, 1);
    }

    static long _usedSize(FileConnectionImpl aConn, int aHandle) {
        return store(aHandle, 2);
    }

    static long _directorySize(FileConnectionImpl aConn, int aHandle, boolean aIncludeSubDirs) {
        File dir = peer(aHandle).file();
        return !dir.exists() ? KErrNotReady : dir.isFile() ? KErrNotSupported : size(dir, aIncludeSubDirs);
    }

    private static long size(File aDir, boolean aDeep) {
        long size = 0;
        for (File f : aDir.listFiles()) {
            size += f.isFile() ? f.length() : aDeep ? size(f, true) : 0;
        }
        return size;
    }

    static long _fileSize(FileConnectionImpl aConn, int aHandle) {
        File file = peer(aHandle).file();
        return !file.exists() ? KErrNotReady : file.isDirectory() ? KErrNotSupported : file.length();
    }

    static int _canWrite(FileConnectionImpl aConn, int aHandle) {
        File file = peer(aHandle).file();
        return file.exists() && !has(file, 'R') ? 1 : 0;
    }

    static int _isHidden(FileConnectionImpl aConn, int aHandle) {
        return has(peer(aHandle).file(), 'H') ? 1 : 0;
    }

    static int _setWritable(FileConnectionImpl aConn, int aHandle, boolean aWritable, int aMode) {
        return setAttribute(aHandle, 'R', !aWritable);
    }

    static int _setHidden(FileConnectionImpl aConn, int aHandle, boolean aHidden, int aMode) {
        return setAttribute(aHandle, 'H', aHidden);
    }

    private static int setAttribute(int aHandle, char aFlag, boolean aOn) {
        File file = peer(aHandle).file();
        if (!file.exists()) {
            return KErrNotReady;
        }
        set(file, aFlag, aOn);
        return 0;
    }

    /** Lists the folder into the peer; the size of the buffer that _getListData fills. */
    static int _getLenOfBuf(FileConnectionImpl aConn, int aHandle, String aFilter, boolean aIncludeHidden) {
        FilePeer peer = peer(aHandle);
        File dir = peer.file();
        if (!dir.exists()) {
            return KErrNotReady;
        }
        if (!dir.isDirectory()) {
            return KErrNotSupported;
        }
        if (aFilter.indexOf('/') >= 0) {
            return KErrArgument;
        }
        if (!aFilter.isEmpty() && !validName(aFilter.replace("*", "x"))) {
            return KErrBadName;
        }
        // Each '*' is any run of characters; the rest is matched as it is, case and all.
        Pattern filter = Pattern.compile(("\\Q" + (aFilter.isEmpty() ? "*" : aFilter) + "\\E")
                .replace("*", "\\E.*\\Q"));
        String[] names = dir.list();
        Arrays.sort(names);
        peer.iList = new ArrayList<>();
        for (String name : names) {
            File f = new File(dir, name);
            if (filter.matcher(name).matches() && (aIncludeHidden || !has(f, 'H'))) {
                peer.iList.add(f.isDirectory() ? name + "/" : name);
            }
        }
        return peer.iList.isEmpty() ? 0 : 4 + 4 * peer.iList.size();
    }

    static String _getListData(FileConnectionImpl aConn, int aHandle, byte[] aBuffer) {
        return pack(peer(aHandle).iList, aBuffer);
    }

    /** Puts the count and each name's length (big-endian ints) in aBuffer; the names joined. */
    static String pack(List<String> aNames, byte[] aBuffer) {
        ByteBuffer buffer = ByteBuffer.wrap(aBuffer).putInt(aNames.size());
        for (String name : aNames) {
            buffer.putInt(name.length());
        }
        return String.join("", aNames);
    }

    static int _create(FileConnectionImpl aConn, int aHandle, int aMode) {
        FilePeer peer = peer(aHandle);
        File file = peer.file();
        if (peer.iDirRequested || file.isDirectory() || peer.iNames.isEmpty()) {
            return KErrNotSupported;
        }
        if (file.exists()) {
            return KErrAlreadyExists;
        }
        if (!file.getParentFile().isDirectory()) {
            return KErrPathNotFound;
        }
        try {
            return file.createNewFile() ? 0 : KErrAlreadyExists;
        } catch (IOException e) {
            return KErrGeneral;
        }
    }

    static int _mkdir(FileConnectionImpl aConn, int aHandle, int aMode) {
        FilePeer peer = peer(aHandle);
        File dir = peer.file();
        if (dir.isFile()) {
            return KErrNotSupported;
        }
        if (dir.exists()) {
            return KErrAlreadyExists;
        }
        if (!dir.getParentFile().isDirectory()) {
            return KErrPathNotFound;
        }
        return dir.mkdir() ? 0 : KErrGeneral;
    }

    static int _exists(FileConnectionImpl aConn, int aHandle) {
        return peer(aHandle).file().exists() ? 1 : 0;
    }

    static boolean _isDirectory(FileConnectionImpl aConn, int aHandle) {
        return peer(aHandle).file().isDirectory();
    }

    static int _delete(FileConnectionImpl aConn, int aHandle) {
        FilePeer peer = peer(aHandle);
        File file = peer.file();
        if (!file.exists()) {
            return KErrNotReady;
        }
        if (peer.iNames.isEmpty()) {
            return KErrPermissionDenied;
        }
        if (has(file, 'R')) {
            return KErrNotSupported;
        }
        if (file.isDirectory() && file.list().length > 0) {
            return KErrDirFull;
        }
        if (!file.delete()) {
            return KErrInUse;
        }
        move(file, null);
        return 0;
    }

    /** 0 and the name kept for _rename; 1 when the name is the same; else an error code. */
    static int _validateName(FileConnectionImpl aConn, int aHandle, String aName) {
        FilePeer peer = peer(aHandle);
        File file = peer.file();
        String name = file.isDirectory() && aName.endsWith("/") ? aName.substring(0, aName.length() - 1) : aName;
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            return KErrArgument;
        }
        if (!validName(name)) {
            return KErrBadName;
        }
        if (!file.exists()) {
            return KErrNotReady;
        }
        if (peer.iNames.isEmpty()) {
            return KErrPermissionDenied;
        }
        if (name.equals(file.getName())) {
            return 1;
        }
        File target = new File(file.getParentFile(), name);
        if (target.exists() && !name.equalsIgnoreCase(file.getName())) {
            return KErrAlreadyExists;
        }
        peer.iNewName = name;
        return 0;
    }

    static int _rename(FileConnectionImpl aConn, int aHandle, int aMode) {
        FilePeer peer = peer(aHandle);
        File file = peer.file();
        File target = new File(file.getParentFile(), peer.iNewName);
        if (!file.renameTo(target)) {
            return KErrInUse;
        }
        move(file, target);
        peer.iNames.set(peer.iNames.size() - 1, peer.iNewName);
        return 0;
    }

    static int _truncate(FileConnectionImpl aConn, int aHandle, long aByteOffset) {
        File file = peer(aHandle).file();
        if (!file.exists()) {
            return KErrNotReady;
        }
        if (file.isDirectory()) {
            return KErrNotSupported;
        }
        if (has(file, 'R')) {
            return KErrGeneral;
        }
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(Math.min(aByteOffset, f.length()));
            return 0;
        } catch (IOException e) {
            return KErrInUse;
        }
    }

    /** Keeps the new target (a name in this folder, or ".." for its parent) for _setEndpointToNewValue. */
    static int _setFileConnection(FileConnectionImpl aConn, int aHandle, String aName, int aMode) {
        FilePeer peer = peer(aHandle);
        if (peer.file().isFile()) {
            return KErrNotSupported;
        }
        List<String> names = new ArrayList<>(peer.iNames);
        if (aName.equals("..")) {
            if (names.isEmpty()) {
                return KErrArgument;
            }
            names.remove(names.size() - 1);
        } else {
            String name = aName.endsWith("/") ? aName.substring(0, aName.length() - 1) : aName;
            if (name.indexOf('/') >= 0) {
                return KErrArgument;
            }
            if (!validName(name)) {
                return KErrBadName;
            }
            names.add(name);
        }
        if (!peer.file(names).exists()) {
            return KErrPathNotFound;
        }
        peer.iNextNames = names;
        return 0;
    }

    static int _setEndpointToNewValue(FileConnectionImpl aConn, int aHandle) {
        FilePeer peer = peer(aHandle);
        if (peer.iNextNames == null) {
            return KErrGeneral;
        }
        peer.iNames = peer.iNextNames;
        peer.iNextNames = null;
        peer.iDirRequested = peer.file().isDirectory();
        peer.iReadPos = 0;
        peer.iWritePos = 0;
        return 0;
    }

    static String _getName(FileConnectionImpl aConn, int aHandle) {
        return peer(aHandle).name();
    }

    static String _getPath(FileConnectionImpl aConn, int aHandle) {
        return peer(aHandle).path();
    }

    static String _getURL(FileConnectionImpl aConn, int aHandle) {
        return peer(aHandle).url();
    }

    static long _lastModified(FileConnectionImpl aConn, int aHandle) {
        return peer(aHandle).file().lastModified();
    }

    static int _setFilePos(FileConnectionImpl aConn, int aHandle, long aByteOffset) {
        FilePeer peer = peer(aHandle);
        peer.iWritePos = Math.min(aByteOffset, peer.file().length());
        return 0;
    }

    /** 0 missing, 1 file, 3 read-only file, 2 directory, 4 read-only directory. */
    static int _getConnectionTarget(FileConnectionImpl aConn, int aHandle) {
        File file = peer(aHandle).file();
        if (!file.exists()) {
            return 0;
        }
        return (file.isDirectory() ? 2 : 1) + (has(file, 'R') ? 2 : 0);
    }

    static int _initializeReadData(FileConnectionImpl aConn, int aHandle) {
        FilePeer peer = peer(aHandle);
        peer.cancelRead();
        peer.iReadPos = 0;
        return 0;
    }

    static int _initializeWriteData(FileConnectionImpl aConn, int aHandle) {
        peer(aHandle).iWritePos = 0;
        return 0;
    }
}
