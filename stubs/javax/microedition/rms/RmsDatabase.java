/*
 * Stand-in helper for the phone's record-store database: one file (rms.db in a suite's home) that
 * holds all the suite's stores. Each JVM keeps one copy per file in memory, re-read when another
 * JVM has written the file (a generation count leads it), and writes every change through, under
 * a file lock. Layout (DataOutputStream): generation, store count, then per store: name, authmode,
 * writable, version, last modified, next id, record count and (id, length, bytes) per record.
 */
package javax.microedition.rms;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class RmsDatabase {
    /** The space that RecordStore.getSizeAvailable keeps back; writes never use it. */
    static final int RESERVE = 20 * 1024;
    private static final Map<File, RmsDatabase> sAll = new HashMap<>();

    final File iFile;
    /** MIDlet-Data-Size of the owning suite, 0 for none. */
    int iQuota;
    private long iGeneration = -1;
    private final Map<String, Store> iStores = new LinkedHashMap<>();

    static final class Store {
        int iAuthmode;
        int iWritable;
        int iVersion;
        long iModified = System.currentTimeMillis();
        int iNextId = 1;
        final TreeMap<Integer, byte[]> iRecords = new TreeMap<>();

        int size(String aName) {
            int size = 2 + aName.getBytes(StandardCharsets.UTF_8).length + 28;
            for (byte[] r : iRecords.values()) {
                size += 8 + r.length;
            }
            return size;
        }

        void changed() {
            iVersion++;
            iModified = System.currentTimeMillis();
        }
    }

    interface Job {
        int run(Map<String, Store> aStores) throws IOException;
    }

    private RmsDatabase(File aFile) {
        iFile = aFile;
    }

    static synchronized RmsDatabase of(File aFile) {
        return sAll.computeIfAbsent(aFile.getAbsoluteFile(), RmsDatabase::new);
    }

    /** Runs aJob on the current stores; if aWrite, writes them back afterwards. */
    synchronized int use(boolean aWrite, Job aJob) throws IOException {
        if (!aWrite && !iFile.exists()) {
            iStores.clear();
            iGeneration = -1;
            return aJob.run(iStores);
        }
        try (FileChannel channel = aWrite
                ? FileChannel.open(iFile.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE,
                        StandardOpenOption.CREATE)
                : FileChannel.open(iFile.toPath(), StandardOpenOption.READ);
                FileLock lock = channel.lock(0, Long.MAX_VALUE, !aWrite)) {
            load(channel);
            int result = aJob.run(iStores);
            if (aWrite) {
                save(channel);
            }
            return result;
        }
    }

    /** The bytes that the stores take, as getSize counts them. */
    int bytes() {
        int bytes = 12;
        for (Map.Entry<String, Store> e : iStores.entrySet()) {
            bytes += e.getValue().size(e.getKey());
        }
        return bytes;
    }

    /** The room left, the reserve included. */
    int available() {
        long free = iQuota > 0 ? (long) iQuota + RESERVE - bytes() : iFile.getParentFile().getUsableSpace();
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, free));
    }

    private void load(FileChannel aChannel) throws IOException {
        if (aChannel.size() == 0) {
            iStores.clear();
            iGeneration = 0;
            return;
        }
        DataInputStream in = new DataInputStream(new BufferedInputStream(Channels.newInputStream(aChannel.position(0))));
        long generation = in.readLong();
        if (generation == iGeneration) {
            return;
        }
        iStores.clear();
        for (int n = in.readInt(); n > 0; n--) {
            String name = in.readUTF();
            Store s = new Store();
            s.iAuthmode = in.readInt();
            s.iWritable = in.readInt();
            s.iVersion = in.readInt();
            s.iModified = in.readLong();
            s.iNextId = in.readInt();
            for (int r = in.readInt(); r > 0; r--) {
                int id = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                s.iRecords.put(id, data);
            }
            iStores.put(name, s);
        }
        iGeneration = generation;
    }

    private void save(FileChannel aChannel) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(++iGeneration);
        out.writeInt(iStores.size());
        for (Map.Entry<String, Store> e : iStores.entrySet()) {
            Store s = e.getValue();
            out.writeUTF(e.getKey());
            out.writeInt(s.iAuthmode);
            out.writeInt(s.iWritable);
            out.writeInt(s.iVersion);
            out.writeLong(s.iModified);
            out.writeInt(s.iNextId);
            out.writeInt(s.iRecords.size());
            for (Map.Entry<Integer, byte[]> r : s.iRecords.entrySet()) {
                out.writeInt(r.getKey());
                out.writeInt(r.getValue().length);
                out.write(r.getValue());
            }
        }
        aChannel.write(ByteBuffer.wrap(bytes.toByteArray()), 0);
        aChannel.truncate(bytes.size());
    }
}
