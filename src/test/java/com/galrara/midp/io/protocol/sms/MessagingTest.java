/*
 * Starts MIDlets in suites whose runtime is given its own SMS number by options, then checks the
 * lines they print. The first test has the MIDlet send text and binary messages to its own number
 * and read cell broadcasts listed in kvm.cbs. The second registers a push connection in the JAD
 * and waits until a message from the Sender MIDlet starts the Pushed one.
 */
package com.galrara.midp.io.protocol.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import midlets.Messages;
import suite.Suite;

class MessagingTest {
    /**
     * This value is both the JAD's Own attribute and the runtime's own number, so messages the
     * MIDlet sends to it come back to the same run.
     */
    private static final String OWN = "+15551234";

    @TempDir
    Path iDrives;

    @Test
    void aMIDletSendsToItselfAndHearsTheCell() throws Exception {
        Suite.Run run = new Suite(iDrives, "Messages").midlet("Messages", Messages.class).jad("Own", OWN)
                .option("-Dkvm.sms.number=" + OWN).option("-Dkvm.sms.smsc=+15550001")
                .option("-Dkvm.cbs=50:Rain at noon;51:Other cell").write().start("Messages");

        assertEquals(0, run.exit(30), run.output());
        String out = run.output();
        String own = "sms://" + OWN;
        // Each received message is printed with its sender address and the word dated, and both
        // messages arrive in one list.
        assertTrue(out.contains("received hello from " + own + " dated, [1, 2, 3] from " + own + " dated"), out);
        assertTrue(out.contains("late late from " + own + " dated"), out);
        assertTrue(out.contains("listener ping from " + own + ":5001 dated"), out);
        assertTrue(out.contains("listener [9] from " + own + ":5001 dated"), out);
        assertTrue(out.contains("replies re ping from " + own + ":5000 dated, re binary from " + own + ":5000 dated"), out);
        assertTrue(out.contains("segments 2"), out);
        assertTrue(out.contains("too big, segments 0"), out);
        assertTrue(out.contains("restricted port refused"), out);
        assertTrue(out.contains("smsc +15550001"), out);
        assertTrue(out.contains("waiting interrupted"), out);
        assertTrue(out.contains("broadcast Rain at noon from cbs://:50 dated"), out);
        assertTrue(out.contains("broadcast send refused"), out);
    }

    @Test
    void anSmsToARegisteredPortStartsItsMIDlet() throws Exception {
        // The push entry names the connection, the MIDlet class and a sender filter; +1555*
        // matches OWN, so Sender's message to port 5100 passes the filter.
        Suite.Run run = new Suite(iDrives, "Pushed").midlet("Sender", Messages.Sender.class)
                .midlet("Pushed", Messages.Pushed.class).classes(Messages.class).jad("Own", OWN)
                .jad("MIDlet-Push-1", "sms://:5100, midlets.Messages$Pushed, +1555*")
                .option("-Dkvm.sms.number=" + OWN).write().start("-msid", "3", "-msin", "1", "Sender");

        // The pushed MIDlet prints its line only after the message reaches it; after that, the
        // shutdown command ends the run.
        assertTrue(run.await("pushed got wake up from sms://" + OWN + " dated", 20), run.output());
        run.send("shutdown");
        assertEquals(0, run.exit(20), run.output());
        String out = run.output();
        assertTrue(out.contains("push [sms://:5100]"), out);
        assertTrue(out.contains("pushed, available [sms://:5100]"), out);
        // Once the pushed MIDlet has opened the connection, no pending connection is listed as
        // available.
        assertTrue(out.contains("open, available []"), out);
    }
}
