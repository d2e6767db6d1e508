/*
 * Stand-in for the phone's drives: one host folder (the setting kvm.drives, default "drives"
 * in the current folder) whose subfolders C, E, ... play the drives. Drive C always exists.
 */
package kvm;

import java.io.File;

public final class Drives {
    private Drives() {
    }

    /** The drives folder, with drive C made if missing. */
    public static File root() {
        File root = new File(System.getProperty("kvm.drives", "drives")).getAbsoluteFile();
        new File(root, "C").mkdirs();
        return root;
    }

    /**
     * The host file of an EPOC path (C:\Data\x.txt, C:/Data/x.txt or file:///C:/Data/x.txt);
     * names are matched without regard to case where the exact name does not exist. A path
     * without a drive letter is taken as a host path.
     */
    public static File hostFile(String aPath) {
        String path = aPath.startsWith("file:///") ? aPath.substring(8) : aPath;
        path = path.replace('\\', '/');
        if (path.length() < 2 || path.charAt(1) != ':' || !Character.isLetter(path.charAt(0))) {
            return new File(aPath);
        }
        File file = new File(root(), String.valueOf(Character.toUpperCase(path.charAt(0))));
        for (String name : path.substring(2).split("/")) {
            if (name.length() > 0) {
                file = child(file, name);
            }
        }
        return file;
    }

    private static File child(File aFolder, String aName) {
        File file = new File(aFolder, aName);
        if (!file.exists()) {
            String[] names = aFolder.list();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].equalsIgnoreCase(aName)) {
                    return new File(aFolder, names[i]);
                }
            }
        }
        return file;
    }
}
