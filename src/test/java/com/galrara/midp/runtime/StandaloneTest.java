/*
 * Starts single suites without -msid or -msin and checks what their MIDlets print and how each run
 * exits. The tests cover a full life cycle with JAD, manifest and JAR resources, a start from the
 * JAR's own folder, an unknown MIDlet name, a missing JAR and a class that isn't a MIDlet. They
 * also cover MIDlets that end in the constructor, fail in startApp or fail in a thread.
 */
package com.galrara.midp.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import midlets.Failing;
import midlets.Hello;
import midlets.Tests;
import suite.Suite;

class StandaloneTest {
    @TempDir
    Path iDrives;

    @Test
    void runsAMIDletThroughItsLifeCycle() throws Exception {
        // Two resources differ in the last argument, one true and one false, and the MIDlet must
        // read back both contents.
        Suite suite = new Suite(iDrives, "Hello").midlet("Hello", Hello.class)
                .jad("Jad-Only", "from the JAD").manifest("Manifest-Only", "from the manifest")
                .resource("midlets/stored.txt", "plain".getBytes(StandardCharsets.UTF_8), true)
                .resource("midlets/deflated.txt", "packed".getBytes(StandardCharsets.UTF_8), false).write();

        Suite.Run run = suite.start("Hello");

        assertEquals(0, run.exit(20), run.output());
        String out = run.output();
        assertTrue(out.contains("jad from the JAD, manifest from the manifest"), out);
        assertTrue(out.contains("attribute from the JAD, access Q: 0, C: 7"), out);
        assertTrue(out.contains("stored plain, deflated packed"), out);
        // The MIDlet's exit attempt must end in SecurityException rather than stopping the run.
        assertTrue(out.contains("exit java.lang.SecurityException"), out);
        assertTrue(out.matches("(?s).*paused.*resumed.*destroyApp true.*"), out);

        // The same suite started from the JAR's folder, by a path with no folder in it.
        Suite.Run bare = suite.run(java.util.List.of("bash", "-c", "cd \"$0\" && exec bash \"$1\" -jar Hello.jar Hello",
                iDrives.resolve("C/Apps/Hello").toString(), Path.of("stubs/midlet").toAbsolutePath().toString()));
        assertEquals(0, bare.exit(20), bare.output());
        assertTrue(bare.output().contains("destroyApp true"), bare.output());
    }

    @Test
    void reportsAnUnknownMIDletOrAMissingJarOrANonMIDlet() throws Exception {
        Suite suite = new Suite(iDrives, "Hello").midlet("Hello", Hello.class).write();

        Suite.Run unknown = suite.start("Nobody");
        // An unknown MIDlet name must end the run with exit code 1.
        assertEquals(1, unknown.exit(20), unknown.output());
        assertTrue(unknown.output().contains("No such MIDlet: Nobody"), unknown.output());

        // The JAR is named by a Windows-style path that doesn't exist, and the launcher must exit
        // with 1.
        Suite.Run missing = suite.run(java.util.List.of("bash", "stubs/midlet", "-jar", "C:\\Apps\\None\\None.jar", "Hello"));
        assertEquals(1, missing.exit(20), missing.output());

        // A class that isn't a MIDlet is reported with ClassCastException, yet the run still exits
        // with 0.
        Suite.Run notOne = new Suite(iDrives, "NotOne").midlet("Tests", Tests.class).write().start("Tests");
        assertEquals(0, notOne.exit(20), notOne.output());
        assertTrue(notOne.output().contains("ClassCastException: midlets.Tests is not a MIDlet"), notOne.output());
    }

    @Test
    void aMIDletThatEndsInItsConstructorIsNotStarted() throws Exception {
        // The MIDlet ends while it is being constructed, so startApp must never run.
        Suite.Run run = new Suite(iDrives, "Ending").midlet("Ending", Failing.Ending.class).write().start("Ending");

        assertEquals(0, run.exit(20), run.output());
        assertTrue(run.output().contains("constructed"), run.output());
        assertFalse(run.output().contains("startApp ran"), run.output());
    }

    @Test
    void destroysAMIDletWhoseStartAppOrThreadThrows() throws Exception {
        // Both suites are started before either is awaited, so they run at the same time; the
        // Fail-In attribute makes the second fail in a thread instead of in startApp.
        Suite.Run inStartApp = new Suite(iDrives, "Failing").midlet("Failing", Failing.class).write()
                .start("Failing");
        Suite.Run inThread = new Suite(iDrives, "Thread").midlet("Failing", Failing.class)
                .jad("Fail-In", "thread").write().start("Failing");

        assertEquals(0, inStartApp.exit(20), inStartApp.output());
        assertTrue(inStartApp.output().contains("startApp failed"), inStartApp.output());
        assertTrue(inStartApp.output().contains("destroyApp true"), inStartApp.output());
        assertEquals(0, inThread.exit(20), inThread.output());
        assertTrue(inThread.output().matches("(?s).*thread failed.*application error.*destroyApp true.*"),
                inThread.output());
    }
}
