/*
 * Stand-in for the OS side of FileConnectionSession: the file server's session, whose peers are
 * FilePeers, and the phone's well-known folders (fileconn.dir.*) on the drives folder, which are
 * made when the session's natives are first used.
 */
package com.galrara.midp.io.protocol.file;

import java.io.File;

import com.galrara.gcf.Peer;

import kvm.Drives;

final class FileConnectionSessionNatives {
    /** By property number: photos, videos, graphics, tones, music, recordings. */
    private static final String[] FOLDERS = {
        "C:\\Data\\Images\\", "C:\\Data\\Videos\\", "C:\\Data\\Images\\",
        "C:\\Data\\Sounds\\Simple\\", "C:\\Data\\Sounds\\Digital\\", "C:\\Data\\Sounds\\Digital\\",
    };
    private static final String[] NAMES = { "Images", "Video clips", "Graphics", "Tones", "Music", "Recordings" };

    static {
        for (String folder : FOLDERS) {
            Drives.hostFile(folder).mkdirs();
        }
    }

    static int _createPeer(FileConnectionSession aSession, int aServer, int aSuiteId, int aIncarnation) {
        return new Peer.Session(aServer) {
            public int createConnection(Object aEndPoint, String aUri, int aUid) {
                return new FilePeer(aEndPoint, iServer).add();
            }
        }.add();
    }

    /** Makes the suite's scratch folder; 0: no access checks. */
    static int _addScratchDir(FileConnectionSession aSession, int aHandle, String aDir) {
        File dir = Drives.hostFile(aDir);
        return dir.isDirectory() || dir.mkdirs() ? 0 : FilePeer.KErrGeneral;
    }

    static int _getCheckAccessStatus(String aHomeDir) {
        return 0;
    }

    /** The folder's EPOC path; the memory card's root only while drive E exists. */
    static String _getProperty(int aProperty) {
        if (aProperty == FileConnectionSession.MEMORY_CARD_PROPERTY) {
            return Drives.hostFile("E:\\").isDirectory() ? "E:\\" : null;
        }
        return aProperty >= 0 && aProperty < FOLDERS.length ? FOLDERS[aProperty] : null;
    }

    static String _getLocalizedProperty(int aProperty) {
        switch (aProperty) {
        case FileConnectionSession.PRIVATE_PROPERTY:
            return "Private";
        case FileConnectionSession.MEMORY_CARD_PROPERTY:
            return "Memory card";
        default:
            return aProperty >= 0 && aProperty < NAMES.length ? NAMES[aProperty] : null;
        }
    }
}
