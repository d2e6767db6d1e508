package com.galrara.midp.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import midlets.Full;
import midlets.Tests;
import suite.Suite;

class FullTest {
    @TempDir
    Path iDrives;

    @Test
    void runsASuiteUnderTheSystemAMS() throws Exception {
        Suite suite = new Suite(iDrives, "Full").midlet("Main", Full.class).midlet("Other", Full.Other.class)
                .midlet("Alarmed", Full.Alarmed.class).jad("MIDlet-Push-1", "sms://:5000, midlets.Full$Other, 1*")
                .option("-Dkvm.platformRequest=tel").write();

        Suite.Run first = suite.start("-msid", "7", "-msin", "1", "Main");
        assertTrue(first.await("alarmed started", 20), first.output());
        first.send("start 2");
        assertTrue(first.await("other started", 10), first.output());
        // A destroy request acts on an active MIDlet only: startApp may not have returned yet.
        boolean destroyed = false;
        for (int i = 0; i < 10 && !destroyed; i++) {
            first.send("destroy 2");
            destroyed = first.await("other destroyed", 1);
        }
        assertTrue(destroyed, first.output());
        first.send("shutdown");
        assertEquals(0, first.exit(20), first.output());
        String out = first.output();
        assertTrue(out.contains("list [sms://:5000] midlets.Full$Other 1*"), out);
        assertTrue(out.contains("dynamic [sms://:5000, sms://:5001]"), out);
        assertTrue(out.matches("(?s).*comm refused.*static unregistered false.*alarm again true.*tel false.*foo refused.*"), out);
        assertTrue(out.contains("other started, previous alarm 0"), out);

        // The next run is launched for the push connection and sees the alarm of the first.
        Suite.Run second = suite.start("-msid", "7", "-msin", "2", "-acid", "1");
        // It lists the dynamic registration of the first and unregisters it.
        assertTrue(second.await("again [sms://:5000, sms://:5001] true [sms://:5000]", 20), second.output());
        second.send("shutdown");
        assertEquals(0, second.exit(20), second.output());
        assertTrue(second.output().contains("other started, previous alarm " + Full.FAR), second.output());
        assertTrue(second.output().contains("autolaunch.connection [:URI, sms://:5000]"), second.output());
    }

    @Test
    void runsTheTestSuitesOfTheList() throws Exception {
        Suite one = new Suite(iDrives, "One").midlet("One", Tests.One.class).write();
        Suite two = new Suite(iDrives, "Two").midlet("Two", Tests.Two.class).write();
        Files.writeString(iDrives.resolve("C/Apps/tests.txt"), one.jarPath() + "\n" + two.jarPath() + "\n");

        Suite.Run run = one.option("-Dkvm.tests=C:\\Apps\\tests.txt").start("-test");

        assertEquals(0, run.exit(20), run.output());
        assertTrue(run.output().matches("(?s).*test One ran.*test Two ran.*"), run.output());
    }
}
