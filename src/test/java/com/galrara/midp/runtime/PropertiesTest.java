/*
 * Runs a MIDlet that prints every key in Properties.KEYS as key=value, plus two command-line
 * properties, and checks its output. Each key must have a value other than null, and several
 * values are checked exactly. Some are derived from the drives folder, such as the memory card and
 * private folders, and one comes from an SMS centre option.
 */
package com.galrara.midp.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import midlets.Properties;
import suite.Suite;

class PropertiesTest {
    @TempDir
    Path iDrives;

    @Test
    void aMIDletReadsTheDevicePropertiesAndTheCommandLineOnes() throws Exception {
        Files.createDirectories(iDrives.resolve("E"));
        // The SMS centre is a suite option, while -Dx=y is given on the start command line; both
        // must reach the MIDlet.
        Suite.Run run = new Suite(iDrives, "Props").midlet("Props", Properties.class)
                .option("-Dkvm.sms.smsc=+4470000001").write().start("-Dx=y", "Props");

        assertEquals(0, run.exit(20), run.output());
        String out = run.output();
        for (String key : Properties.KEYS) {
            // Each key needs a line with a non-null value; the failure message names the key
            // first.
            assertTrue(out.lines().anyMatch(l -> l.startsWith(key + "=") && !l.equals(key + "=null")), key + "\n" + out);
        }
        assertTrue(out.contains("microedition.configuration=CLDC-1.1\n"), out);
        assertTrue(out.contains("microedition.profiles=MIDP-1.0 MIDP-2.0\n"), out);
        // The locale must be a two- or three-letter language, with an optional two-letter country
        // after a hyphen.
        assertTrue(out.matches("(?s).*\\nmicroedition\\.locale=[a-z]{2,3}(-[A-Z]{2})?\\n.*"), out);
        assertTrue(out.contains("fileconn.dir.photos=file:///C:/Data/"), out);
        assertTrue(out.contains("fileconn.dir.private=file:///C:/Apps/Props/scratch/\n"), out);
        assertTrue(out.contains("fileconn.dir.memorycard=file:///E:/\n"), out);
        assertTrue(out.contains("microedition.commports=COM0,COM1\n"), out);
        assertTrue(out.contains("wireless.messaging.sms.smsc=+4470000001\n"), out);
        assertTrue(out.contains("\nx=y\n"), out);
        // The command-line property must also show up on a line with the ams prefix.
        assertTrue(out.contains("\nams x=y\n"), out);
    }
}
