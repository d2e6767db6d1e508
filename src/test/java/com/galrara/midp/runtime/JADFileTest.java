/*
 * Checks that JADFile finds a descriptor under the folder named by the kvm.drives property, looked
 * up by a Windows-style path. It also checks that it reads CRLF and LF line ends, folded lines and
 * UTF-8 text, and that a missing file raises IOException.
 */
package com.galrara.midp.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JADFileTest {
    @TempDir
    Path iDrives;

    @Test
    void readsADescriptorFromTheDrivesThroughTheNativeFile() throws IOException {
        // setProperty returns the old value, and finally puts it back or clears it, so later tests
        // see the property as it was.
        String drives = System.setProperty("kvm.drives", iDrives.toString());
        try {
            readsTheDescriptor();
        } finally {
            if (drives == null) {
                System.clearProperty("kvm.drives");
            } else {
                System.setProperty("kvm.drives", drives);
            }
        }
    }

    private void readsTheDescriptor() throws IOException {
        Path jad = iDrives.resolve("C/Apps/Game.jad");
        Files.createDirectories(jad.getParent());
        // The first line ends in CRLF and the rest in LF. The line that begins with a space
        // continues the description, and the expected value joins the two parts with no space.
        Files.write(jad, "MIDlet-Name: Game\r\nMIDlet-1: Hello, , app.Hello\nMIDlet-Description: caf\u00e9\n long\n"
                .getBytes(StandardCharsets.UTF_8));

        // The path is lower-case, while the file on disk is C/Apps/Game.jad, so the lookup must
        // ignore case.
        Hashtable properties = new JADFile("c:\\apps\\game.jad", "UTF-8").getProperties();

        assertEquals("Game", properties.get("MIDlet-Name"));
        assertEquals("Hello, , app.Hello", properties.get("MIDlet-1"));
        assertEquals("caf\u00e9long", properties.get("MIDlet-Description"));
        // The lambda covers both the constructor and getProperties, so the IOException may come
        // from either.
        assertThrows(IOException.class, () -> new JADFile("C:\\Apps\\None.jad", "UTF-8").getProperties());
    }
}
