/*
 * Stand-in for the air between the phone's Bluetooth and IrDA radios and those of other
 * devices: loopback TCP on this machine. A server listens on a local TCP port and registers it
 * in the registry folder (setting kvm.radio, default "kvm-radio" in the system temp folder),
 * shared by the JVMs of this machine, as one file per server named by the device's address and
 * its channel, PSM or IAS name ("000000000001.rfcomm.1", "000000000001.l2cap.1001",
 * "00000001.ias.OBEX"). A client finds the file and connects to the port; both sides then say
 * one line, "address receiveMTU transmitMTU", before the link's data.
 * This device's addresses are the settings kvm.bt.address (12 hex digits) and
 * kvm.irda.address (8 hex digits).
 */
package kvm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.galrara.gcf.Peer;

public final class Radio {
    private Radio() {
    }

    /** A link over the radio: the peer of a connection, joined to its socket after the lines. */
    public interface Link {
        /** The line this side says: "address receiveMTU transmitMTU". */
        String hello();

        /** Takes the socket, given the other side's line; false if their terms do not agree. */
        boolean join(Socket aSocket, String[] aRemote) throws IOException;

        /** Puts the link in the peer table; its handle (Peer.add). */
        int add();
    }

    public static String btAddress() {
        return System.getProperty("kvm.bt.address", "000000000001").toUpperCase();
    }

    public static String irdaAddress() {
        return System.getProperty("kvm.irda.address", "00000001").toUpperCase();
    }

    private static File folder() {
        File folder = new File(System.getProperty("kvm.radio",
                new File(System.getProperty("java.io.tmpdir"), "kvm-radio").getPath()));
        folder.mkdirs();
        return folder;
    }

    /** Registers the server aEntry under aName if no server holds that name; false if one does. */
    public static boolean register(String aName, Properties aEntry) throws IOException {
        File file = new File(folder(), aName);
        if (!file.createNewFile()) {
            return false;
        }
        file.deleteOnExit();
        File part = new File(folder(), aName + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            aEntry.store(out, null);
        }
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
        return true;
    }

    public static void unregister(String aName) {
        new File(folder(), aName).delete();
    }

    /** The server registered as aName ("*" first: as any address), or null. */
    static Properties lookup(String aName) throws IOException {
        File file = new File(folder(), aName);
        if (aName.startsWith("*")) {
            String[] names = folder().list();
            file = null;
            for (int i = 0; names != null && i < names.length && file == null; i++) {
                if (names[i].endsWith(aName.substring(1))) {
                    file = new File(folder(), names[i]);
                }
            }
        }
        Properties entry = new Properties();
        if (file == null || !file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            entry.load(in);
        }
        return entry.getProperty("port") == null ? null : entry;
    }

    /** A listening socket for a server, on this machine's loopback. */
    public static ServerSocket listen(int aPort) throws IOException {
        return new ServerSocket(aPort, 50, InetAddress.getLoopbackAddress());
    }

    /**
     * Connects aLink to the server registered as aName: 1, KErrNotFound if none is, or
     * KErrCouldNotConnect if it does not answer or its terms do not agree.
     */
    public static int connect(String aName, Link aLink) {
        Socket socket = null;
        try {
            Properties entry = lookup(aName);
            if (entry == null) {
                return Peer.KErrNotFound;
            }
            socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(entry.getProperty("port")));
            say(socket, aLink.hello());
            String[] remote = hear(socket);
            if (remote != null && aLink.join(socket, remote)) {
                return 1;
            }
        } catch (IOException e) {
            // refused, as by a server that has gone
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        return Peer.KErrCouldNotConnect;
    }

    /** Answers a client accepted by a server for aLink: true once joined. */
    public static boolean answer(Socket aSocket, Link aLink) throws IOException {
        String[] remote = hear(aSocket);
        if (remote == null) {
            return false;
        }
        say(aSocket, aLink.hello());
        return aLink.join(aSocket, remote);
    }

    private static void say(Socket aSocket, String aLine) throws IOException {
        aSocket.getOutputStream().write((aLine + "\n").getBytes(StandardCharsets.US_ASCII));
        aSocket.getOutputStream().flush();
    }

    /** The other side's line in words, read byte by byte so that no data is taken; null at EOF. */
    private static String[] hear(Socket aSocket) throws IOException {
        InputStream in = aSocket.getInputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; line.write(b)) {
            if (b < 0) {
                return null;
            }
        }
        String[] words = line.toString(StandardCharsets.US_ASCII).split(" ");
        return words.length == 3 ? words : null;
    }

    /** The authority of a connection URL ("host:port", without "scheme://" and parameters). */
    public static String authority(String aUri) {
        String rest = aUri.substring(aUri.indexOf("//") + 2);
        int semicolon = rest.indexOf(';');
        return semicolon < 0 ? rest : rest.substring(0, semicolon);
    }

    /** The parameters (";key=value") of a connection URL, by key in lower case. */
    public static Map<String, String> params(String aUri) {
        Map<String, String> params = new HashMap<>();
        String[] parts = aUri.split(";");
        for (int i = 1; i < parts.length; i++) {
            int equals = parts[i].indexOf('=');
            if (equals > 0) {
                params.put(parts[i].substring(0, equals).toLowerCase(), parts[i].substring(equals + 1));
            }
        }
        return params;
    }
}
