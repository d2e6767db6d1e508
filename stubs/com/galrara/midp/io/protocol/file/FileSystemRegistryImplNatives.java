/*
 * Stand-in for the OS side of FileSystemRegistryImpl: the phone's drives are the one-letter
 * folders of the drives folder.
 */
package com.galrara.midp.io.protocol.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import kvm.Drives;

final class FileSystemRegistryImplNatives {
    /** The drive letters that have a folder now, in order. */
    static TreeSet<Character> drives() {
        TreeSet<Character> drives = new TreeSet<>();
        for (File f : Drives.root().listFiles()) {
            String name = f.getName();
            if (name.length() == 1 && name.charAt(0) >= 'A' && name.charAt(0) <= 'Z' && f.isDirectory()) {
                drives.add(name.charAt(0));
            }
        }
        return drives;
    }

    static String _listRoots(boolean aAccessChecks, byte[] aBuffer) {
        List<String> roots = new ArrayList<>();
        for (char drive : drives()) {
            roots.add(drive + ":/");
        }
        return FileConnectionImplNatives.pack(roots, aBuffer);
    }
}
