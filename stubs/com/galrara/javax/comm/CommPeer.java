/*
 * Stand-in for the phone's serial ports: COM0 and COM1, an in-process null-modem pair (what one
 * port writes, the other reads if it is open; else it is lost), each open once at a time. The
 * peer of a comm: end point: the options of its URL are checked, and its baud rate is kept,
 * rounded down to a supported rate.
 */
package com.galrara.javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.galrara.gcf.StreamPeer;

public final class CommPeer extends StreamPeer {
    /** The ports; the line of each leads to the other. */
    public static final String[] PORTS = { "COM0", "COM1" };
    private static final int[] RATES = { 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200 };
    /** The values each option may take. */
    private static final Map<String, String> OPTIONS = Map.of("bitsperchar", "7|8", "stopbits", "1|2",
            "parity", "odd|even|none", "blocking", "on|off", "autocts", "on|off", "autorts", "on|off");
    /** What arrives for each open port. */
    private static final Map<String, Line> sOpen = new HashMap<>();

    private final int iPort;
    private Line iLine;
    private int iBaudRate = 115200;

    private CommPeer(Object aEndPoint, int aServer, int aPort) {
        super(aEndPoint, aServer);
        iPort = aPort;
    }

    /** The peer of "comm:PORT;option=value;...": KErrNotFound for no such port, KErrArgument for a bad option. */
    static int create(Object aEndPoint, int aServer, String aUri) {
        String[] parts = aUri.substring(aUri.indexOf(':') + 1).split(";", -1);
        int port = Arrays.asList(PORTS).indexOf(parts[0]);
        if (port < 0) {
            return KErrNotFound;
        }
        CommPeer peer = new CommPeer(aEndPoint, aServer, port);
        for (int i = 1; i < parts.length; i++) {
            String[] option = parts[i].split("=", 2);
            if (option.length < 2) {
                return KErrArgument;
            }
            if (option[0].equals("baudrate") && option[1].matches("[0-9]{1,9}")) {
                peer.iBaudRate = supported(Integer.parseInt(option[1]));
            } else if (!OPTIONS.containsKey(option[0]) || !option[1].matches(OPTIONS.get(option[0]))) {
                return KErrArgument;
            }
        }
        return peer.add();
    }

    /** The largest supported rate not above aRate, or the smallest. */
    private static int supported(int aRate) {
        int rate = RATES[0];
        for (int r : RATES) {
            if (r <= aRate) {
                rate = r;
            }
        }
        return rate;
    }

    /** Claims the port: 1, or KErrInUse. */
    public int open() {
        String name = PORTS[iPort];
        synchronized (sOpen) {
            if (sOpen.containsKey(name)) {
                return KErrInUse;
            }
            iLine = new Line();
            sOpen.put(name, iLine);
        }
        attach(iLine, new OutputStream() {
            public void write(int aByte) {
                write(new byte[] { (byte) aByte }, 0, 1);
            }

            public void write(byte[] aBytes, int aOffset, int aLength) {
                Line other;
                synchronized (sOpen) {
                    other = sOpen.get(PORTS[1 - iPort]);
                }
                if (other != null) {
                    other.put(aBytes, aOffset, aLength);
                }
            }
        });
        return 1;
    }

    /** Closes the streams and frees the port. */
    public int close() {
        int status = super.close();
        synchronized (sOpen) {
            sOpen.remove(PORTS[iPort], iLine);
        }
        return status;
    }

    public synchronized int getBaudRate() {
        return iBaudRate;
    }

    /** The rate before. */
    public synchronized int setBaudRate(int aRate) {
        int before = iBaudRate;
        iBaudRate = supported(aRate);
        return before;
    }

    /** The bytes that have arrived for an open port; read blocks until some arrive or it closes. */
    private static final class Line extends InputStream {
        private byte[] iBytes = new byte[0];
        private boolean iClosed;

        synchronized void put(byte[] aBytes, int aOffset, int aLength) {
            byte[] bytes = Arrays.copyOf(iBytes, iBytes.length + aLength);
            System.arraycopy(aBytes, aOffset, bytes, iBytes.length, aLength);
            iBytes = bytes;
            notifyAll();
        }

        public synchronized int read(byte[] aBytes, int aOffset, int aLength) throws IOException {
            while (iBytes.length == 0 && !iClosed) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            if (iBytes.length == 0) {
                return -1;
            }
            int count = Math.min(aLength, iBytes.length);
            System.arraycopy(iBytes, 0, aBytes, aOffset, count);
            iBytes = Arrays.copyOfRange(iBytes, count, iBytes.length);
            return count;
        }

        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        public synchronized void close() {
            iClosed = true;
            notifyAll();
        }
    }
}
