/*
 * Stand-in for the phone's record-store database (the natives of RecordStore), over RmsDatabase:
 * a database handle names a suite's rms.db under the drives folder, a store handle one store in
 * it. Errors are the EPOC codes that RecordStore maps: -1 no such store or record, -9 bad bounds,
 * -26 no room, -36 store not open (an unknown handle, or a store deleted by another JVM), -2 an
 * input or output failure.
 */
package javax.microedition.rms;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import kvm.Drives;
import kvm.Handles;

final class RecordStoreNatives {
    private record Open(RmsDatabase db, String name) {
    }

    private interface StoreJob {
        int run(RmsDatabase aDb, RmsDatabase.Store aStore);
    }

    private static final Handles<RmsDatabase> sDbs = new Handles<>();
    private static final Handles<Open> sStores = new Handles<>();

    static int _createNativeDb(String aDrive, String aPath, boolean aLocal, int aDataSize, String aHome) {
        File file = Drives.hostFile(aDrive + aPath);
        RmsDatabase db = RmsDatabase.of(file);
        if (aLocal) {
            db.iQuota = aDataSize;
            file.getParentFile().mkdirs();
            if (!file.exists() && use(db, true, stores -> 0) < 0) {
                return -2;
            }
        } else if (!file.getParentFile().isDirectory()) {
            return -1;
        }
        return sDbs.add(db);
    }

    static void _deleteDatabase(int aDb) {
        sDbs.remove(aDb);
    }

    static int _openRecordStore(int aDb, String aName, boolean aCreate) {
        RmsDatabase db = sDbs.get(aDb);
        if (db == null) {
            return -36;
        }
        int result = use(db, false, stores -> stores.containsKey(aName) ? 0 : -1);
        if (result == -1 && aCreate) {
            result = use(db, true, stores -> {
                if (!stores.containsKey(aName)) {
                    RmsDatabase.Store store = new RmsDatabase.Store();
                    if (store.size(aName) > db.available() - RmsDatabase.RESERVE) {
                        return -26;
                    }
                    stores.put(aName, store);
                }
                return 0;
            });
        }
        return result < 0 ? result : sStores.add(new Open(db, aName));
    }

    static String[] _listRecordStores(int aDb, int[] aError) {
        RmsDatabase db = sDbs.get(aDb);
        String[][] names = {new String[0]};
        aError[0] = db == null ? -36 : use(db, false, stores -> {
            names[0] = stores.keySet().toArray(new String[0]);
            return 0;
        });
        return names[0].length == 0 ? null : names[0];
    }

    static int _deleteRecordStore(int aDb, String aName) {
        RmsDatabase db = sDbs.get(aDb);
        return db == null ? -36 : use(db, true, stores -> stores.remove(aName) == null ? -1 : 0);
    }

    static int _closeRecordStore(RecordStore aSelf, int aDb, int aRs) {
        return 0;
    }

    static void _deleteDbTableCache(RecordStore aSelf, int aRs) {
        sStores.remove(aRs);
    }

    static void _setMode(RecordStore aSelf, int aDb, int aRs, int aAuthmode, boolean aWritable) {
        onStore(aRs, true, (db, s) -> {
            s.iAuthmode = aAuthmode;
            s.iWritable = aWritable ? 2 : 0;
            return 0;
        });
    }

    static int _getAuthmode(RecordStore aSelf, int aDb, int aRs) {
        return onStore(aRs, false, (db, s) -> s.iAuthmode);
    }

    static int _getWritable(RecordStore aSelf, int aDb, int aRs) {
        return onStore(aRs, false, (db, s) -> s.iWritable);
    }

    static int _getVersion(RecordStore aSelf, int aDb, int aRs) {
        return onStore(aRs, false, (db, s) -> s.iVersion);
    }

    static int _getNumRecords(RecordStore aSelf, int aDb, int aRs) {
        return onStore(aRs, false, (db, s) -> s.iRecords.size());
    }

    static int _getSize(RecordStore aSelf, int aDb, int aRs) {
        Open open = sStores.get(aRs);
        return onStore(aRs, false, (db, s) -> s.size(open.name()));
    }

    static int _getSizeAvailable(RecordStore aSelf, int aDb, int aRs) {
        return onStore(aRs, false, (db, s) -> db.available());
    }

    static int _getNextRecordID(RecordStore aSelf, int aDb, int aRs) {
        return onStore(aRs, false, (db, s) -> s.iNextId);
    }

    static long _getLastModified(RecordStore aSelf, int aDb, int aRs) {
        long[] modified = {0};
        int error = onStore(aRs, false, (db, s) -> {
            modified[0] = s.iModified;
            return 0;
        });
        return error < 0 ? error : modified[0];
    }

    static int _addRecord(RecordStore aSelf, int aDb, int aRs, byte[] aData, int aOffset, int aLength) {
        byte[] record = copy(aData, aOffset, aLength);
        if (record == null) {
            return -9;
        }
        return onStore(aRs, true, (db, s) -> {
            if (8 + record.length > db.available() - RmsDatabase.RESERVE) {
                return -26;
            }
            int id = s.iNextId++;
            s.iRecords.put(id, record);
            s.changed();
            return id;
        });
    }

    static int _setRecord(RecordStore aSelf, int aDb, int aRs, int aId, byte[] aData, int aOffset, int aLength) {
        byte[] record = copy(aData, aOffset, aLength);
        if (record == null) {
            return -9;
        }
        return onStore(aRs, true, (db, s) -> {
            byte[] old = s.iRecords.get(aId);
            if (old == null) {
                return -1;
            }
            if (record.length - old.length > db.available() - RmsDatabase.RESERVE) {
                return -26;
            }
            s.iRecords.put(aId, record);
            s.changed();
            return 0;
        });
    }

    static int _deleteRecord(RecordStore aSelf, int aDb, int aRs, int aId) {
        return onStore(aRs, true, (db, s) -> {
            if (s.iRecords.remove(aId) == null) {
                return -1;
            }
            s.changed();
            return 0;
        });
    }

    static int _getRecordSize(RecordStore aSelf, int aDb, int aRs, int aId) {
        return onStore(aRs, false, (db, s) -> s.iRecords.containsKey(aId) ? s.iRecords.get(aId).length : -1);
    }

    static int _getRecord(RecordStore aSelf, int aDb, int aRs, int aId, byte[] aBuffer, int aOffset) {
        return onStore(aRs, false, (db, s) -> {
            byte[] record = s.iRecords.get(aId);
            if (record == null) {
                return -1;
            }
            if (aOffset < 0 || aOffset > aBuffer.length - record.length) {
                return -9;
            }
            System.arraycopy(record, 0, aBuffer, aOffset, record.length);
            return record.length;
        });
    }

    static int[] _getRecordIds(RecordStore aSelf, int aDb, int aRs, int[] aError) {
        int[][] ids = {new int[0]};
        aError[0] = onStore(aRs, false, (db, s) -> {
            ids[0] = s.iRecords.keySet().stream().mapToInt(Integer::intValue).toArray();
            return 0;
        });
        return ids[0];
    }

    /** The bytes of a new record; null for bad bounds. A null array holds an empty record. */
    private static byte[] copy(byte[] aData, int aOffset, int aLength) {
        if (aData == null && aLength > 0) {
            throw new NullPointerException();
        }
        if (aLength < 0 || aData != null && (aOffset < 0 || aOffset > aData.length - aLength)) {
            return null;
        }
        return aData == null ? new byte[0] : Arrays.copyOfRange(aData, aOffset, aOffset + aLength);
    }

    private static int onStore(int aRs, boolean aWrite, StoreJob aJob) {
        Open open = sStores.get(aRs);
        if (open == null) {
            return -36;
        }
        return use(open.db(), aWrite, stores -> {
            RmsDatabase.Store store = stores.get(open.name());
            return store == null ? -36 : aJob.run(open.db(), store);
        });
    }

    private static int use(RmsDatabase aDb, boolean aWrite, RmsDatabase.Job aJob) {
        try {
            return aDb.use(aWrite, aJob);
        } catch (IOException e) {
            return -2;
        }
    }
}
