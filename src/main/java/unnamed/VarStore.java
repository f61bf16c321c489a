/*
 * Keeps one name string in record 2 of a MIDP record store and a reset flag in record 1.
 * getInstance builds the single instance from a store the caller opened, and pads the store with
 * empty records up to ServerConfig.recordCount when it has fewer. setName opens, writes and closes
 * the store itself, while writeRecord, isReset and setReset work on a store the caller supplies
 * and still owns. A general record store failure while reading any record, or while writing one
 * other than record 1, marks the store as reset by writing 1 into record 1.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class VarStore { 
    public static VarStore instance;
    public String name = "";
    
    /** Sync to ensure only one instance. */
    public static synchronized VarStore getInstance(RecordStore rs) {
        try {
            // Later calls ignore rs and return the existing instance.
            if (instance==null) {
                instance= new VarStore(rs);
            }
        } catch(Throwable t) {
            // The constructor assigns instance before it can throw, so clearing it here stops a
            // half-built object from being returned, and the next call tries again.
            ErrorLog.logError("VarStore.getInstance", t);
            instance = null;
        }
        return instance;
    }
    
    /**
     * The store must stay open for the whole constructor; closing it is the caller's job.
     */
    private VarStore(RecordStore records) throws Exception {
        instance = this;
        // look up the stored name, write empty records if not found
        try { 
            // The store counts as set up once it has ServerConfig.recordCount records; below that,
            // empty records are added until the count reaches it and the name stays empty.
            if (records.getNumRecords() >= ServerConfig.recordCount) {
                // The name is read as record 2's bytes in the platform default encoding; an empty
                // record leaves the name as "".
                byte[] nameBytes = records.getRecord(2);
                if (nameBytes != null) {
                    this.name = new String(nameBytes);
                }
            }
            else {
                this.name = "";
                // fill in the defaults
                while (records.getNumRecords() < ServerConfig.recordCount) {
                    // Each added record is empty; with a freshly created store and a recordCount
                    // of 3, records 1, 2 and 3 are created.
                    records.addRecord(null, 0, 0);
                }
            }
        }
        catch (RecordStoreNotOpenException e) {
            // Each RMS failure becomes an IOException that carries only the message, so
            // getInstance logs it again and returns null.
            ErrorLog.logError("VarStore.constructor", e);
            throw new IOException(e.getMessage());
        }
        catch (InvalidRecordIDException e) {
            ErrorLog.logError("VarStore.constructor", e);
            throw new IOException(e.getMessage());
        }
        catch (RecordStoreException e) {
            ErrorLog.logError("VarStore.constructor", e);
            throw new IOException(e.getMessage());
        }
    }

    /** Return local storage object.
     */
    public static RecordStore openStore() {
        RecordStore rs = null;
        try {
            // Creates the store if it is absent; on failure the error is logged and null is
            // returned, so callers must check for it.
            rs = RecordStore.openRecordStore("MSPOTVARSTORE", true);
        }
        catch (RecordStoreNotOpenException e) {
            ErrorLog.logError("VarStore.openRecordStore", e);
        }
        catch (RecordStoreException e) {
            ErrorLog.logError("VarStore.openRecordStore", e);
        }
        return rs;
    }
    public static void closeStore(RecordStore rs) {
        try {
            rs.closeRecordStore();
        }
        catch (RecordStoreNotOpenException e) {
            ErrorLog.logError("VarStore.closeRecordStore", e);
        }
        catch (RecordStoreException e) {
            ErrorLog.logError("VarStore.closeRecordStore", e);
        }
    }
    
    /** Stores the name in record 2 when it changes.
     */
    public final synchronized void setName(String newName) {
        RecordStore records = null;
        // Null or unchanged names cause no write.
        if (null==newName || this.name.compareTo(newName) == 0) {
            return;
        }
        // The in-memory name changes before the write, so it keeps the new value even when storing
        // fails.
        this.name = newName;

        // update strings
        try {
            records = openStore();
            // openStore has logged a store that can't be opened; the name is kept in memory only
            if (records == null) {
                return;
            }
            // if insufficient space, add resource slots
            while (records.getNumRecords() < 2) {
                // Padding makes record 2 exist before setRecord, which would otherwise fail with
                // an invalid record id.
                records.addRecord(null, 0, 0);
            }

            // write the name value
            records.setRecord(2, this.name.getBytes(), 0, 
                this.name.getBytes().length);
        }
        catch (RecordStoreNotOpenException e) {
            ErrorLog.logError("VarStore.update", e);
        }
        catch (RecordStoreException e) {
            ErrorLog.logError("VarStore.update", e);
        }
        // Reached after either handled failure as well, so the store opened above is closed.
        closeStore(records);
    }

    public final synchronized void writeRecord(int id, byte[] value, RecordStore rs) {
        writeRecordRange(id, value, 0, value.length, rs);
    }

    private synchronized void writeRecordRange(int id, byte[] value, int offset, int length, RecordStore rs) {
        if (value==null) return;
        try {
            // Ids up to the record count are overwritten in place; a larger id appends, and the
            // new record takes the store's next id, which need not equal id.
            if (rs.getNumRecords() >= id) {
                // replace slot value
                rs.setRecord(id, value, offset, length);
            }
            else {
                // add a new slot
                rs.addRecord(value, offset, length);
            }
        }
        catch (RecordStoreNotOpenException e) {
            closeStore(rs);
            ErrorLog.logError("VarStore.updateVar", e);
        }
        catch (RecordStoreException e) {
            ErrorLog.logError("VarStore.updateVar", e);
            // Record 1 is skipped because setReset writes record 1, and a failing flag write would
            // otherwise call back into itself.
            if (id!=1) setReset(true, rs);
        }
    }

    private byte[] readRecord(int id, RecordStore rs) throws Exception {
        byte[] var= null;
        try {
            // Ids above the record count give null without touching the store.
            if (rs.getNumRecords() >= id) {
                var= rs.getRecord(id);
            }
        }
        catch (RecordStoreNotOpenException e) {
            ErrorLog.logError("VarStore.getVar", e);
        }
        catch (InvalidRecordIDException e) {
            ErrorLog.logError("VarStore.getVar", e);
        }
        catch (RecordStoreException e) {
            ErrorLog.logError("VarStore.getVar", e);
            this.setReset(true, rs);
        }
        return var;
    }

    public final boolean isReset(RecordStore rs) throws Exception {
        boolean resetFlag= true;
        try { 
            // An empty store, or a record 1 that is missing or empty, counts as reset; only a
            // leading zero byte means not reset.
            if (rs.getNumRecords() > 0) {
                byte[] value= readRecord(1, rs);
                if (null!=value && value.length > 0 && value[0] == 0x0) {
                    resetFlag= false;
                }
            }
        }
        catch (RecordStoreNotOpenException e) {
            ErrorLog.logError("VarStore.isReset", e);
            resetFlag= true;   // cannot read, assume reset
        }
        catch (RecordStoreException e) {
            ErrorLog.logError("VarStore.isReset", e);
            resetFlag= true;   // cannot read, assume reset
        }
        return resetFlag;
    }
    
    public final void setReset(boolean resetFlag, RecordStore rs) {
        // update the status value of the flag
        byte[] newVal= new byte[1]; 
        // 1 means reset and 0 means not reset, matching what isReset tests.
        newVal[0]= (byte)(resetFlag ? 0x1 : 0x0);
        writeRecord(1, newVal, rs);
    }
    
    public static void deleteStore (RecordStore rs) {
        try { 
            closeStore(rs);
            // The store is closed first because MIDP refuses to delete a record store that is
            // still open.
            RecordStore.deleteRecordStore("MSPOTVARSTORE");
        }
        catch (Exception e) {
            ErrorLog.logError("VarStore.reset", e);
        }
    }
}
