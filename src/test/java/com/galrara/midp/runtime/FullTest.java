/*
 * Runs suites under the system AMS with suite and instance ids and checks what their MIDlets
 * print. The tests cover several MIDlets, push registrations and alarms that carry over to a later
 * run; a list of test suites run one after another; push entries for datagram and socket ports;
 * and a MIDlet that its alarm starts again. The last test uses Future directly: a byte answer is
 * set before it is read. Each run is driven by commands such as start, destroy and shutdown, and
 * awaited by the text it prints.
 */
package com.galrara.midp.runtime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.galrara.midp.util.AsyncExecutor;
import com.galrara.midp.util.Future;

import midlets.Full;
import midlets.Ports;
import midlets.Tests;
import suite.Suite;

class FullTest {
    @TempDir
    Path iDrives;

    @Test
    void runsASuiteUnderTheSystemAMS() throws Exception {
        // The push entry lets only senders matching 1* start Other; the platformRequest option
        // gives the runtime a tel setting, and the test later expects "tel false".
        Suite suite = new Suite(iDrives, "Full").midlet("Main", Full.class).midlet("Other", Full.Other.class)
                .midlet("Alarmed", Full.Alarmed.class).jad("MIDlet-Push-1", "sms://:5000, midlets.Full$Other, 1*")
                .option("-Dkvm.platformRequest=tel").write();

        Suite.Run first = suite.start("-msid", "7", "-msin", "1", "Main");
        assertTrue(first.await("alarmed started", 20), first.output());
        first.send("start 2");
        assertTrue(first.await("other started", 10), first.output());
        // A destroy request acts on an active MIDlet only: startApp may not have returned yet.
        boolean destroyed = false;
        // Each try sends destroy again and waits one unit for the reply. There are at most 10
        // tries, because a request that arrives before startApp returns is not acted on.
        for (int i = 0; i < 10 && !destroyed; i++) {
            first.send("destroy 2");
            destroyed = first.await("other destroyed", 1);
        }
        assertTrue(destroyed, first.output());
        // An unknown command is only reported, as the menu line asserted below, and doesn't stop
        // the run before shutdown.
        first.send("start x");
        first.send("shutdown");
        assertEquals(0, first.exit(20), first.output());
        String out = first.output();
        assertTrue(out.contains("list [sms://:5000] midlets.Full$Other 1*"), out);
        assertTrue(out.contains("dynamic [sms://:5000, sms://:5001]"), out);
        assertTrue(out.matches("(?s).*comm refused.*static unregistered false.*alarm again true.*tel false.*foo refused.*"), out);
        assertTrue(out.contains("other started, previous alarm 0"), out);
        assertTrue(out.contains("menu: unknown command: start x"), out);

        // The next run is launched for the push connection and sees the alarm of the first.
        Suite.Run second = suite.start("-msid", "7", "-msin", "2", "-acid", "1");
        // It lists the dynamic registration of the first and unregisters it.
        assertTrue(second.await("again [sms://:5000, sms://:5001] true [sms://:5000]", 20), second.output());
        // The second run must also see the alarm value Full.FAR that the first run left, and the
        // connection that launched it.
        second.send("shutdown");
        assertEquals(0, second.exit(20), second.output());
        assertTrue(second.output().contains("other started, previous alarm " + Full.FAR), second.output());
        assertTrue(second.output().contains("autolaunch.connection [:URI, sms://:5000]"), second.output());
    }

    @Test
    void runsTheTestSuitesOfTheList() throws Exception {
        Suite one = new Suite(iDrives, "One").midlet("One", Tests.One.class).write();
        Suite two = new Suite(iDrives, "Two").midlet("Two", Tests.Two.class).write();
        // The middle entry names a JAR that doesn't exist, so the runner must report it with an
        // IOException and still go on to Two.
        Files.writeString(iDrives.resolve("C/Apps/tests.txt"),
                one.jarPath() + "\nC:\\Apps\\Gone\\Gone.jar\n" + two.jarPath() + "\n");

        // The list is read from the drives through the Windows-style path given in kvm.tests.
        Suite.Run run = one.option("-Dkvm.tests=C:\\Apps\\tests.txt").start("-test");

        assertEquals(0, run.exit(20), run.output());
        assertTrue(run.output().matches("(?s).*test One ran.*Gone.jar.*IOException.*test Two ran.*"), run.output());
    }

    @Test
    void aDatagramOrAConnectToARegisteredPortStartsItsMIDlet() throws Exception {
        int datagramPort;
        int socketPort;
        // Both sockets are bound only to pick free port numbers and are closed before the suite
        // starts.
        try (DatagramSocket d = new DatagramSocket(0); ServerSocket s = new ServerSocket(0)) {
            datagramPort = d.getLocalPort();
            socketPort = s.getLocalPort();
        }
        Suite.Run run = new Suite(iDrives, "Ports").midlet("Main", Ports.class).midlet("Received", Ports.Received.class)
                .midlet("Accepting", Ports.Accepting.class).jad("Datagram-Port", "" + datagramPort)
                .jad("Socket-Port", "" + socketPort)
                .jad("MIDlet-Push-1", "datagram://:" + datagramPort + ", midlets.Ports$Received, 127.0.0.1").write()
                .start("-msid", "5", "-msin", "1", "Main");
        // Both lines must appear before any packet or connect is sent, or it could arrive before
        // the port is registered.
        assertTrue(run.await("socket registered", 20), run.output());
        assertTrue(run.await("suite 5 running", 20), run.output());

        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket outside = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"));
                DatagramSocket inside = new DatagramSocket(0, loopback)) {
            outside.send(new DatagramPacket("outside".getBytes(), 7, loopback, datagramPort));
            // The outside packet is sent first, so if it got through, it would show up before the
            // ping.
            inside.send(new DatagramPacket("ping".getBytes(), 4, loopback, datagramPort));
            assertTrue(run.await("received ping from datagram://127.0.0.1:" + inside.getLocalPort(), 20), run.output());
        }
        try (Socket socket = new Socket(loopback, socketPort)) {
            // writeUTF sends a two-byte length and then the text, which the Accepting MIDlet must
            // read back as "hello".
            new DataOutputStream(socket.getOutputStream()).writeUTF("hello");
            assertTrue(run.await("accepted hello", 20), run.output());
        }
        run.send("shutdown");
        assertEquals(0, run.exit(20), run.output());
        assertFalse(run.output().contains("127.0.0.2"), run.output());
    }

    @Test
    void aMIDletThatRanIsStartedAgainByItsAlarm() throws Exception {
        // The outer class is listed with classes so that the nested Rearm class can be packaged.
        Suite.Run run = new Suite(iDrives, "Rearm").midlet("Rearm", Full.Rearm.class).classes(Full.class).write()
                .start("-msid", "8", "-msin", "1", "Rearm");

        // The exit of the first run, and the output to the end of the second.
        assertEquals(0, run.exit(30), run.output());
        String out = run.output();
        assertTrue(out.matches("(?s).*rearm run 1.*restart MIDlet 1.*autolaunch.alarm.*rearm run 2.*"), out);
        // The MIDlet is started once by hand and once by its alarm; no third run may follow.
        assertFalse(out.contains("rearm run 3"), out);
        // An empty push file shows that no registration is left once the second run has ended.
        assertEquals("", Files.readString(iDrives.resolve("C/System/AMS/push.txt")), out);
    }

    @Test
    void aByteAnswerThatComesBeforeItsGetterFillsTheGettersBuffer() {
        // The value is set through an empty anonymous AsyncExecutor before any getter asks for it.
        Future future = Future.getFuture();
        new AsyncExecutor() {
        }.setFutureValue(future.getId(), new byte[] {1, 2, 3});
        byte[] bytes = new byte[4];

        // The buffer is one byte longer than the value, so getBytes returns 3 and leaves the last
        // byte 0.
        assertEquals(3, future.getBytes(bytes));
        assertArrayEquals(new byte[] {1, 2, 3, 0}, bytes);
    }
}
