/*
 * Stand-in for the phone's file server behind a file connection: the peer (Peer) of one
 * FileConnectionImpl. Its target is a path on a drive of the drives folder (kvm.Drives); it reads
 * and writes the host file at its own read and write positions. The attributes that a host file
 * cannot hold (H hidden, R read-only, which root's file access ignores) are kept in a side file
 * beside the drive folders, attributes.properties, keyed by the upper-cased path.
 */
package com.galrara.midp.io.protocol.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.galrara.gcf.Peer;

import kvm.Drives;

final class FilePeer extends Peer {
    static final int KErrGeneral = -2;
    static final int KErrAlreadyExists = -11;
    static final int KErrPathNotFound = -12;
    static final int KErrNotReady = -18;
    static final int KErrAccessDenied = -21;
    static final int KErrBadName = -28;
    static final int KErrDirFull = -43;
    static final int KErrPermissionDenied = -46;

    /** Characters that no file name may hold. */
    private static final String BAD = "<>:\"|*?\\/";

    boolean iOpen;
    char iDrive;
    /** The names of the path under the drive's root (none for the root). */
    List<String> iNames = new ArrayList<>();
    /** The URL ended in "/". */
    boolean iDirRequested;
    long iReadPos;
    long iWritePos;
    private final byte[] iBuffer = new byte[512];
    private int iCount;
    /** The pending new name (rename) or new path (setFileConnection); the listed names. */
    String iNewName;
    List<String> iNextNames;
    List<String> iList = new ArrayList<>();

    FilePeer(Object aEndPoint, int aServer) {
        super(aEndPoint, aServer);
    }

    /** Takes the URL's drive and path: 0, or the error code of a bad URL. */
    int parse(String aUrl) {
        if (!aUrl.startsWith("file://")) {
            return KErrArgument;
        }
        int slash = aUrl.indexOf('/', 7);
        String host = slash < 0 ? "" : aUrl.substring(7, slash);
        if (slash < 0 || !(host.isEmpty() || host.equalsIgnoreCase("localhost"))) {
            return KErrArgument;
        }
        String path = aUrl.substring(slash + 1);
        if (path.indexOf('\\') >= 0) {
            return KErrBadName;
        }
        if (path.length() < 2 || path.charAt(1) != ':' || !Character.isLetter(path.charAt(0))
                || (path.length() > 2 && path.charAt(2) != '/')) {
            return KErrArgument;
        }
        iDrive = Character.toUpperCase(path.charAt(0));
        iDirRequested = path.length() > 3 && path.endsWith("/");
        iNames = new ArrayList<>();
        String rest = path.length() > 3 ? path.substring(3, path.length() - (iDirRequested ? 1 : 0)) : "";
        if (!rest.isEmpty()) {
            for (String name : rest.split("/", -1)) {
                try {
                    name = URLDecoder.decode(name.replace("+", "%2B"), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    return KErrBadName;
                }
                if (!validName(name)) {
                    return KErrBadName;
                }
                iNames.add(name);
            }
        }
        return epocPath(iNames).length() > 256 ? KErrBadName : 0;
    }

    /** Not empty, not dots only, no character that EPOC refuses. */
    static boolean validName(String aName) {
        if (aName.isEmpty() || aName.replace(".", "").isEmpty()) {
            return false;
        }
        for (char c : aName.toCharArray()) {
            if (c < ' ' || BAD.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    String epocPath(List<String> aNames) {
        return iDrive + ":\\" + String.join("\\", aNames);
    }

    File file() {
        return file(iNames);
    }

    File file(List<String> aNames) {
        return Drives.hostFile(epocPath(aNames));
    }

    File drive() {
        return new File(Drives.root(), String.valueOf(iDrive));
    }

    /** A directory: one that exists, or one that the URL asked for. */
    boolean isDirectory() {
        File file = file();
        return file.isDirectory() || (!file.exists() && iDirRequested);
    }

    String name() {
        return iNames.isEmpty() ? "" : iNames.get(iNames.size() - 1) + (isDirectory() ? "/" : "");
    }

    String path() {
        StringBuilder path = new StringBuilder("/").append(iDrive).append(":/");
        for (int i = 0; i < iNames.size() - 1; i++) {
            path.append(iNames.get(i)).append('/');
        }
        return path.toString();
    }

    /** The URL, escaped as RFC 2396 asks. */
    String url() {
        StringBuilder url = new StringBuilder("file:///").append(iDrive).append(":/");
        for (int i = 0; i < iNames.size(); i++) {
            for (byte b : iNames.get(i).getBytes(StandardCharsets.UTF_8)) {
                char c = (char) (b & 0xff);
                if (c < 0x80 && (Character.isLetterOrDigit(c) || "-_.!~*'();:@&=+$,".indexOf(c) >= 0)) {
                    url.append(c);
                } else {
                    url.append('%').append(String.format("%02X", b & 0xff));
                }
            }
            url.append(i < iNames.size() - 1 || isDirectory() ? "/" : "");
        }
        return url.toString();
    }

    // The stream operations.

    public synchronized void startReading() {
        readNext();
    }

    public synchronized void processRead(byte[] aBytes) {
        System.arraycopy(iBuffer, 0, aBytes, 0, iCount);
        readNext();
    }

    /** Reads the next 512 bytes at most; their count (or end of file, or an error) by callback. */
    private void readNext() {
        int status;
        try (RandomAccessFile in = new RandomAccessFile(file(), "r")) {
            in.seek(iReadPos);
            status = in.read(iBuffer, 0, iBuffer.length);
            if (status < 0) {
                status = KErrEof;
            } else {
                iReadPos += status;
            }
        } catch (IOException e) {
            status = KErrNotReady;
        }
        iCount = Math.max(status, 0);
        callback("readCompleteCallback", status);
    }

    public synchronized void cancelRead() {
        iCount = 0;
    }

    public synchronized int write(byte[] aBytes, int aOffset, int aLength) {
        File file = file();
        if (!file.isFile()) {
            return KErrNotReady;
        }
        if (has(file, 'R')) {
            return KErrAccessDenied;
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(iWritePos);
            out.write(aBytes, aOffset, aLength);
            iWritePos += aLength;
        } catch (IOException e) {
            return KErrGeneral;
        }
        callback("writeCompleteCallback", aLength);
        return PENDING;
    }

    public synchronized int close() {
        iOpen = false;
        return 0;
    }

    // The side file of attributes.

    private static File sideFile() {
        return new File(Drives.root(), "attributes.properties");
    }

    private static String key(File aFile) {
        return Drives.root().toPath().relativize(aFile.getAbsoluteFile().toPath()).toString()
                .replace(File.separatorChar, '/').toUpperCase();
    }

    private static Properties load() {
        Properties attributes = new Properties();
        try (InputStream in = new FileInputStream(sideFile())) {
            attributes.load(in);
        } catch (IOException e) {
            // none yet
        }
        return attributes;
    }

    private static void store(Properties aAttributes) {
        try (OutputStream out = new FileOutputStream(sideFile())) {
            aAttributes.store(out, "hidden (H) and read-only (R) files of the drives");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized boolean has(File aFile, char aFlag) {
        return load().getProperty(key(aFile), "").indexOf(aFlag) >= 0;
    }

    static synchronized void set(File aFile, char aFlag, boolean aOn) {
        Properties attributes = load();
        String flags = attributes.getProperty(key(aFile), "").replace(String.valueOf(aFlag), "");
        flags += aOn ? String.valueOf(aFlag) : "";
        if (flags.isEmpty()) {
            attributes.remove(key(aFile));
        } else {
            attributes.setProperty(key(aFile), flags);
        }
        store(attributes);
    }

    /** Moves the attributes of aFrom and of all below it to aTo (a null aTo drops them). */
    static synchronized void move(File aFrom, File aTo) {
        Properties attributes = load();
        String from = key(aFrom);
        for (String k : attributes.stringPropertyNames()) {
            if (k.equals(from) || k.startsWith(from + "/")) {
                String flags = (String) attributes.remove(k);
                if (aTo != null) {
                    attributes.setProperty(key(aTo) + k.substring(from.length()), flags);
                }
            }
        }
        store(attributes);
    }
}
