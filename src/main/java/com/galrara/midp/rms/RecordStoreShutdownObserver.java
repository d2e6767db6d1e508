package com.galrara.midp.rms;

import com.galrara.midp.runtime.ToolkitInvoker;
import com.galrara.midp.runtime.ToolkitObserver;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This is the record store observer for a RecordStore object.
 * 
 * The observer is closed either when the Toolkit decided to 
 * release the RS or if the close method of the RS is called. 
 */
public class RecordStoreShutdownObserver implements ToolkitObserver {
    
    // observer store object
    private RecordStore iRecordStore;

    /**
     * Creates a default record store observer automatically subscribing for
     * shutdown and close notifications.
     * @param aRS the record store to close when the shutdown request arrives.
     */
    public RecordStoreShutdownObserver(RecordStore aRS) {
        iRecordStore = aRS;
       
        // Registering here keeps this observer held by the toolkit until destroyNotify() or
        // close() removes it.
        ToolkitInvoker.getToolkitInvoker().addObserver(ToolkitInvoker.getToolkitInvoker().getToolkit(), this);
    }

    /**
     * The ToolkitObserver notification method; closes the record store
     * when the toolkit is destroyed.
     */
    public synchronized void destroyNotify() {
        // this is a notification about the shutdown of the VM
        if (iRecordStore != null) {
            // Close failures are ignored, so the observer is still removed and the reference
            // cleared.
            try {
                // physically close the store, which will also
                // close all the co-referenced objects.
                // decrement the open count
                iRecordStore.closeRecordStore();
            } catch (RecordStoreException rse) {
            }
            
            ToolkitInvoker.getToolkitInvoker().removeObserver(ToolkitInvoker.getToolkitInvoker().getToolkit(), this);
            // Clearing the reference makes any later destroyNotify() or close() a no-op.
            iRecordStore = null;
        }
    }
    
    /**
     * Closes the observer after a close event or after a destruction event has
     * been received.
     */
    public synchronized void close() {
        // stop observing without closing the record store
        if (iRecordStore != null) {
            // Only the observation ends; the record store stays open.
            ToolkitInvoker.getToolkitInvoker().removeObserver(ToolkitInvoker.getToolkitInvoker().getToolkit(), this);
            iRecordStore = null;
        }    
    }
}
