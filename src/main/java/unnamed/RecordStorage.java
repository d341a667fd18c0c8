/*
 * Persists a single byte array in a named RMS record store, working on record 1 each time. Each
 * public method opens the store, creating it if absent, does one operation and closes it in a
 * finally block. The recordStore field therefore holds an open store only during a call. Failures
 * are logged rather than thrown, so callers see -1 or null instead.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {

    private String storeName = null;
    private RecordStore recordStore = null;

    private RecordStorage() {
    }

    /**
     * An empty name is rejected the same way as null, with a NullPointerException.
     */
    public RecordStorage(String name) {
        if (name == null || name.equals("")) {
            throw new NullPointerException("A store name may not be null or empty");
        }
        this.storeName = name;
    }

    /**
     * Returns 1 when record 1 is overwritten, or the ID from addRecord when the record had to be
     * created. It returns -1 for a null payload, a store that won't open, or any other store
     * error.
     */
    public final int writeRecord(byte[] payload, int recordID) {
        int out = -1;
        if (payload == null || !openStore()) {
            return out;
        }

        try {
            recordStore.setRecord(1, payload, 0, payload.length);
            out = 1;
        } catch (RecordStoreNotOpenException e) {
            Log.printAt("RecordStoreNotOpenException in Storage.setRecord(): " + e.getMessage(), (byte) 2);
        } catch (InvalidRecordIDException ridEx) {
            // Record 1 does not exist yet, so add it instead
            try {
                // In a newly created store, RMS gives the first added record ID 1, so later writes
                // find it through setRecord.
                out = recordStore.addRecord(payload, 0, payload.length);
            } catch (RecordStoreNotOpenException e) {
                Log.printAt("RecordStoreNotOpenException in Storage.setRecord(): " + e.getMessage(), (byte) 2);
            } catch (RecordStoreFullException e) {
                Log.printAt("RecordStoreFullException in Storage.setRecord(): " + e.getMessage(), (byte) 2);
            } catch (RecordStoreException e) {
                Log.printAt("RecordStoreException in Storage.setRecord(): " + e.getMessage(), (byte) 2);
            }
        } catch (RecordStoreException e) {
            Log.printAt("RecordStoreException in Storage.setRecord(): " + e.getMessage(), (byte) 2);
        } finally {
            closeStore();
        }
        return out;
    }

    /**
     * Sizes the buffer from getRecordSize so it holds exactly record 1. Returns null if the store
     * won't open or record 1 does not exist yet.
     */
    public final byte[] readRecord(int recordID) {
        byte[] result = null;
        if (!openStore()) {
            return result;
        }
        try {
            byte[] tempData = new byte[recordStore.getRecordSize(1)];
            recordStore.getRecord(1, tempData, 0);
            result = tempData;
        } catch (RecordStoreNotOpenException e) {
            Log.printAt("RecordStoreNotOpenException in Storage.getRecord(): " + e.getMessage(), (byte) 2);
        } catch (InvalidRecordIDException e) {
            Log.printAt("InvalidRecordIDException in Storage.getRecord(): " + e.getMessage(), (byte) 3);
        } catch (RecordStoreException e) {
            Log.printAt("RecordStoreException in Storage.getRecord(): " + e.getMessage(), (byte) 2);
        } finally {
            closeStore();
        }
        return result;
    }

    /**
     * Returns -1 if the store cannot be opened or the count fails.
     */
    public final int countRecords() {
        int out = -1;
        if (!openStore()) {
            return out;
        }
        try {
            out = recordStore.getNumRecords();
        } catch (RecordStoreNotOpenException e) {
            Log.printAt("RecordStoreException in Storage.getNumRecords(): " + e.getMessage(), (byte) 2);
        } finally {
            closeStore();
        }
        return out;
    }

    private boolean openStore() {
        boolean out = false;
        try {
            // The true flag creates the store when it is missing, so RecordStoreNotFoundException
            // is not expected here.
            recordStore = RecordStore.openRecordStore(storeName, true);
            out = true;
        } catch (RecordStoreNotFoundException e) {
            Log.printAt("RecordStoreNotFoundException in Storage.openStore(): " + e.getMessage(), (byte) 2);
        } catch (RecordStoreException e) {
            Log.printAt("RecordStoreException in Storage.openStore(): " + e.getMessage(), (byte) 2);
        }
        return out;
    }

    private void closeStore() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                Log.printAt("RecordStoreNotOpenException in Storage.closeStore(): " + e.getMessage(), (byte) 2);
            } catch (RecordStoreException e) {
                Log.printAt("RecordStoreException in Storage.closeStore(): " + e.getMessage(), (byte) 2);
            }
        }
        // Cleared even when closing throws, so a later call does not reuse a closed handle.
        recordStore = null;
    }
}
