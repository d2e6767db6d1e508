package javax.microedition.rms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import midlets.Records;
import suite.Suite;

class RecordStoreTest {
    @TempDir
    Path iDrives;

    @Test
    void keepsRecordsAcrossRuns() throws Exception {
        Suite suite = new Suite(iDrives, "Records").midlet("Records", Records.class)
                .jad("MIDlet-Data-Size", "4096").write();

        Suite.Run first = suite.start("Records");
        assertEquals(0, first.exit(20), first.output());
        String out = first.output();
        assertTrue(out.matches("(?s).*missing store\\s+added 1\\s+added 2\\s+added 3\\s+added 4\\s+changed 1\\s+"
                + "deleted 2\\s+read delta size 5\\s+bad id\\s+full, available 40\\d\\d\\s+sorted apple,delta\\s+"
                + "first apple\\s+added 5\\s+then cherry of 4\\s+stores notes,temp\\s+after delete notes\\s+"
                + "name too long\\s+closed\\s.*"), out);

        Suite.Run second = suite.start("Records");
        assertEquals(0, second.exit(20), second.output());
        assertTrue(second.output().contains("found delta,gamma,apple,cherry next 6 version 7"), second.output());
    }
}
