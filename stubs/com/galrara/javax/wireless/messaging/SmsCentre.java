/*
 * Stand-in for the phone's SMS centre and cell broadcast, in-process (loopback), and for the
 * peers of sms:// and cbs:// connections in the peer table (com.galrara.gcf.Peer).
 * A message sent to this phone's number (setting kvm.sms.number) and a port reaches the server
 * connection on that port (sms://:port), in order, with the sender's address ("sms://" + number,
 * and ":port" when it was sent from a server connection) and the time of arrival, and kvm.Push
 * hears of it; with no connection on the port it waits for one if a push registration took it, or
 * is dropped. A message that leaves Java (to another number, or to this phone with no port) is
 * logged as "[sms] ...". Text goes as GSM 7-bit when the default alphabet holds every character,
 * else as UCS-2, in parts as 3GPP TS 23.040 counts them; more than kvm.sms.maxParts parts is too
 * big. The service centre's number is kvm.sms.smsc. Each broadcast of the setting kvm.cbs
 * ("id:text;id:text") reaches a cbs://:id connection a second after it opens.
 */
package com.galrara.javax.wireless.messaging;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galrara.gcf.ConnectionEndPoint;
import com.galrara.gcf.Peer;

final class SmsCentre {
    private static final int KErrTooBig = -40;

    /** The GSM 7-bit default alphabet (less the escape), and its extension (two septets each). */
    private static final String GSM = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
            + "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";
    private static final String GSM_EXTENSION = "\f^{}\\[~]|€";

    private static final Pattern ADDRESS = Pattern.compile("(sms|cbs)://(\\+?[0-9]*)(?::([0-9]{1,5}))?");

    /** Server connections by port, cbs connections by message id, messages waiting for a port. */
    private static final Map<Integer, MessagePeer> sPorts = new HashMap<>();
    private static final Map<Integer, List<MessagePeer>> sChannels = new HashMap<>();
    private static final Map<Integer, List<Received>> sWaiting = new HashMap<>();

    private static final ScheduledExecutorService sCell = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cell broadcast");
        t.setDaemon(true);
        return t;
    });

    private SmsCentre() {
    }

    static String number() {
        return System.getProperty("kvm.sms.number", "+5550000");
    }

    static String smsc() {
        return System.getProperty("kvm.sms.smsc", "+5550100");
    }

    /** A message as the centre holds it; aTime 0 while it is only staged for sending. */
    record Received(boolean iText, Object iData, String iAddress, long iTime) {
    }

    /** The scheme, number ("" if none) and port (-1 if none) of an address; null if bad. */
    private static String[] parse(String aAddress) {
        Matcher m = ADDRESS.matcher(aAddress);
        if (!m.matches() || (m.group(3) != null && Integer.parseInt(m.group(3)) > 65535)) {
            return null;
        }
        return new String[] { m.group(1), m.group(2), m.group(3) == null ? "-1" : m.group(3) };
    }

    /** The number of parts of a message, by 3GPP TS 23.040 (140 octets of user data a part). */
    static int parts(boolean aText, Object aData, boolean aPort) {
        int units;
        int single;
        int multi;
        if (aText) {
            String text = aData == null ? "" : (String) aData;
            int septets = 0;
            for (char c : text.toCharArray()) {
                septets += GSM.indexOf(c) >= 0 ? 1 : GSM_EXTENSION.indexOf(c) >= 0 ? 2 : 1000000;
            }
            boolean gsm = septets < 1000000;
            units = gsm ? septets : text.length();
            single = gsm ? (aPort ? 152 : 160) : (aPort ? 66 : 70);
            multi = gsm ? (aPort ? 146 : 153) : (aPort ? 64 : 67);
        } else {
            units = aData == null ? 0 : ((byte[]) aData).length;
            single = aPort ? 133 : 140;
            multi = aPort ? 128 : 134;
        }
        return units <= single ? 1 : (units + multi - 1) / multi;
    }

    /** Sends aMessage from a connection on aFromPort (-1: a client connection). */
    static void deliver(Received aMessage, int aFromPort) {
        String[] to = parse(aMessage.iAddress());
        String own = number();
        int port = Integer.parseInt(to[2]);
        if (!to[1].replace("+", "").equals(own.replace("+", "")) || port < 0) {
            System.out.println("[sms] to " + to[1] + (port < 0 ? "" : ":" + port) + ": "
                    + (aMessage.iText() ? aMessage.iData() : ((byte[]) aMessage.iData()).length + " bytes"));
            return;
        }
        Received message = new Received(aMessage.iText(), aMessage.iData(),
                "sms://" + own + (aFromPort < 0 ? "" : ":" + aFromPort), System.currentTimeMillis());
        List<Received> waiting;
        synchronized (SmsCentre.class) {
            MessagePeer peer = sPorts.get(port);
            if (peer != null) {
                peer.arrive(message);
            }
            waiting = peer != null ? null : sWaiting.computeIfAbsent(port, p -> new ArrayList<>());
            if (waiting != null) {
                waiting.add(message);
            }
        }
        if (!kvm.Push.activity("sms", port, own) && waiting != null) {
            synchronized (SmsCentre.class) {
                waiting.remove(message);
            }
        }
    }

    /** The session of sms:// or cbs:// connections. */
    static final class Session extends Peer.Session {
        private final boolean iCbs;

        Session(int aServer, boolean aCbs) {
            super(aServer);
            iCbs = aCbs;
        }

        public int createConnection(Object aEndPoint, String aUri, int aUid) {
            return new MessagePeer(aEndPoint, iServer, aUri, iCbs).add();
        }
    }

    /** The peer of a message connection: its port or message id, its queue, its staged message. */
    static final class MessagePeer extends Peer {
        private static final Field READ_OPERATION;

        static {
            try {
                READ_OPERATION = ConnectionEndPoint.class.getDeclaredField("iReadOperation");
                READ_OPERATION.setAccessible(true);
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException(e);
            }
        }

        private final String iUri;
        private final boolean iCbs;
        private final ArrayDeque<Received> iQueue = new ArrayDeque<>();
        /** Runs the read callbacks, in order, apart from the write callbacks (a listener replies). */
        private final ExecutorService iReader = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "message reader");
            t.setDaemon(true);
            return t;
        });
        private int iPort = -1;
        private Received iCurrent;
        private Received iStaged;

        MessagePeer(Object aEndPoint, int aServer, String aUri, boolean aCbs) {
            super(aEndPoint, aServer);
            iUri = aUri;
            iCbs = aCbs;
        }

        /** A client checks its address; a server binds its port; cbs its message id. */
        public int open() {
            String[] uri = parse(iUri);
            if (uri == null || !uri[0].equals(iCbs ? "cbs" : "sms")) {
                return KErrArgument;
            }
            int port = Integer.parseInt(uri[2]);
            if (!uri[1].isEmpty()) {
                return iCbs ? KErrArgument : 1;
            }
            if (port < 0) {
                return KErrArgument;
            }
            synchronized (SmsCentre.class) {
                if (iCbs) {
                    sChannels.computeIfAbsent(port, p -> new ArrayList<>()).add(this);
                    for (String broadcast : System.getProperty("kvm.cbs", "").split(";")) {
                        int colon = broadcast.indexOf(':');
                        if (colon > 0 && broadcast.substring(0, colon).trim().equals("" + port)) {
                            String text = broadcast.substring(colon + 1);
                            sCell.schedule(() -> broadcast(port, text), 1, TimeUnit.SECONDS);
                        }
                    }
                } else {
                    if (sPorts.containsKey(port)) {
                        return KErrInUse;
                    }
                    sPorts.put(port, this);
                    List<Received> waiting = sWaiting.remove(port);
                    if (waiting != null) {
                        waiting.forEach(this::arrive);
                    }
                }
                iPort = port;
            }
            return 1;
        }

        private void broadcast(int aId, String aText) {
            synchronized (SmsCentre.class) {
                if (sChannels.getOrDefault(aId, List.of()).contains(this)) {
                    arrive(new Received(true, aText, "cbs://:" + aId, System.currentTimeMillis()));
                }
            }
        }

        /** Unbinds, and ends a waiting receive with KErrCancel. */
        public int close() {
            synchronized (SmsCentre.class) {
                if (iPort >= 0) {
                    if (iCbs) {
                        sChannels.get(iPort).remove(this);
                    } else {
                        sPorts.remove(iPort);
                    }
                    iPort = -1;
                    iReader.execute(() -> ((MessageServerConnectionImpl) iEndPoint).readCompleteCallback(KErrCancel));
                    iReader.shutdown();
                }
            }
            return 0;
        }

        /** Queues a message (the centre's lock held) and tells the end point the queue's size. */
        private void arrive(Received aMessage) {
            synchronized (iQueue) {
                iQueue.add(aMessage);
            }
            iReader.execute(() -> {
                try {
                    // The size is read under the monitor that receive() takes to retrieve one.
                    synchronized (READ_OPERATION.get(iEndPoint)) {
                        int size;
                        synchronized (iQueue) {
                            size = iQueue.size();
                        }
                        ((MessageServerConnectionImpl) iEndPoint).readCompleteCallback(size);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        /** Counts the parts of a message, and stages it for send() when aUsage is DATA_POPULATION_SENDING. */
        int populate(int aUsage, String aAddress, boolean aText, Object aPayload) {
            if (iCbs) {
                return 0;
            }
            String[] to = aAddress == null ? new String[] { "sms", "", "-1" } : parse(aAddress);
            if (to == null || !to[0].equals("sms") || (aUsage == MessageImpl.DATA_POPULATION_SENDING && to[1].isEmpty())) {
                return KErrArgument;
            }
            Object data = aText ? (aPayload == null ? "" : aPayload)
                    : (aPayload == null ? new byte[0] : ((byte[]) aPayload).clone());
            int parts = parts(aText, data, !to[2].equals("-1"));
            if (parts > Integer.getInteger("kvm.sms.maxParts", 3)) {
                return KErrTooBig;
            }
            if (aUsage == MessageImpl.DATA_POPULATION_SENDING) {
                iStaged = new Received(aText, data, aAddress, 0);
            }
            return parts;
        }

        /** Hands the staged message to the centre; the write completes at once. */
        public int send(byte[] aBytes, int aOffset, int aLength, String aDestination) {
            Received message = iStaged;
            iStaged = null;
            if (message == null) {
                return KErrArgument;
            }
            deliver(message, iCbs ? -1 : iPort);
            callback("writeCompleteCallback", 0);
            return 0;
        }

        /** Takes the next message: its type (MESSAGE_TYPE_TEXT or MESSAGE_TYPE_BINARY), or KErrNotFound. */
        int retrieve() {
            synchronized (iQueue) {
                iCurrent = iQueue.poll();
            }
            return iCurrent == null ? KErrNotFound
                    : iCurrent.iText() ? MessageImpl.MESSAGE_TYPE_TEXT : MessageImpl.MESSAGE_TYPE_BINARY;
        }

        Received current() {
            return iCurrent;
        }
    }
}
