package javax.microedition.m3g;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import suite.Suite;

class PlatformTest {
    @TempDir
    Path iDrives;

    @Test
    void releasesObjectsWithTheToolkitOfTheirMIDlet() throws Exception {
        Suite.Run run = new Suite(iDrives, "M3G").midlet("M3G", M3G.class).write().start("M3G");

        assertEquals(0, run.exit(20), run.output());
        assertTrue(run.output().matches("(?s).*object 7 of toolkit [1-9]\\d* released.*"), run.output());
    }
}
