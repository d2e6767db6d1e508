package com.galrara.midp.rms;

import com.galrara.midp.runtime.MIDletSuiteAMS;
import com.galrara.midp.runtime.MessageListener;

import java.util.Vector;

import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;

/**
 * This class publishes record store changes and forwards the received
 * change messages to the record listeners of a record store.
 */
public final class RMSListenerVMNotifier implements MessageListener {
    // category to publish / subscribe to
    private String iCategoryName;

    // subscription ID for multiple messages
    private int iNotifierID_Add;
    private int iNotifierID_Change;
    private int iNotifierID_Delete;


    // subscribers of the notifier
    private Vector iListeners;

    // message subjects/types
    public static final int ADD = 1;
    public static final int CHANGE = 2;
    public static final int DELETE = 3;

    // store object passed to the listeners with every event
    private RecordStore iStoreObject;

    /**
     * Creates a new notifier class.
     * @param aRecordStoreName the internal id name of the suite record store, that
     * the RMS uses. This is a strange parameter, since a record store can be open multiple times
     * with an offset or without an offset, implying that there are multiple RecordStore objects
     * representing the same store.
     * @param aStoreObject a store object - all the events will be sent out with this object.
     * @param aListeners the list of current listeners, can be null.
     */
    public RMSListenerVMNotifier(
        String aRecordStoreName,
        RecordStore aStoreObject,
        Vector aListeners) {
    
        iCategoryName = aRecordStoreName;
        iStoreObject = aStoreObject;
        iListeners = aListeners;

        // A failing subscribe is swallowed. Any later subscriptions are then not attempted, and
        // their IDs stay at their default of 0, which close() still passes to unsubscribe.
        try {
          // subscribe for notifications
          iNotifierID_Add = MIDletSuiteAMS.subscribe(iCategoryName, String.valueOf(ADD), this);
          iNotifierID_Change = MIDletSuiteAMS.subscribe(iCategoryName, String.valueOf(CHANGE), this);
          iNotifierID_Delete = MIDletSuiteAMS.subscribe(iCategoryName, String.valueOf(DELETE), this);
          
        } catch (RuntimeException re) {
          // MUST not happen unless there is a serious problem
        }
    }

    /**
     * Sets the new listeners' vector.
     * @param aListeners new listener vector - can be null.
     */
    public void setListenerVector(Vector aListeners) {
        // A null vector silences all notifications until a non-null one is set.
        iListeners = aListeners;
    }

    /**
     * Closes the notifier subscriptions.
     */
    public void close() {
        try {
            
            // All three calls share one try, so if one unsubscribe throws, the ones after it are
            // skipped.
            MIDletSuiteAMS.unsubscribe(iNotifierID_Add);
            MIDletSuiteAMS.unsubscribe(iNotifierID_Change);
            MIDletSuiteAMS.unsubscribe(iNotifierID_Delete);

        } catch (RuntimeException re) {
            // ignore errors
        }
    }


    /**
     * Publishes a message to the system with the current category and a specific subject.
     * The aType field is used to pass the RecordID so there is no need to use an integer
     * to string conversion.
     * @param aSubject message subject (ADD, DELETE, CHANGE)
     * @param aType message type = record ID.
     */
    public void publish(int aSubject, int aType) {
    	
        // publish without a message body
        try {

            // convert from int to string
            MIDletSuiteAMS.publish(iCategoryName, String.valueOf(aSubject) + "",
                                   aType, null);

        } catch (RuntimeException re) {
            // ignore errors
        }
    }

    /**
     * Handles the messages delivered for the subscriptions of this notifier.
     * @param aCategory category, must match the record store category
     * @param aSubject the RMS event that has happened
     * @param aType the type, which is used as RecordID
     * @param aMessage ignored
     */
    public void message(String aCategory,
                        String aSubject,
                        int aType,
                        byte[] aMessage) {
        
        // no messages for empty listeners' vector or if not properly initalized
        if (iListeners == null ||
            iCategoryName.equals(aCategory) == false) {
        
            // Messages for another category, or those that arrive while no listener vector is set,
            // are dropped. The subject must be a decimal integer, because any other text makes the
            // parse below throw NumberFormatException.
            return;
        }

        // convert from string
        int type = Integer.valueOf(aSubject).intValue();

        int i;
        
        // this is triggered every time some message is received.
        for(i = iListeners.size()-1; i >= 0; i--) {
        	
            // Listeners are called from the end of the vector to the start. Every call passes the
            // store object given to the constructor, whichever RecordStore made the change.
            RecordListener listener = (RecordListener) iListeners.elementAt(i);

            // need to find out the type of the event. do not function on a identic number
            // since it can be later remapped
            switch (type) {
                case RMSListenerVMNotifier.ADD:
                    // aType carries the record ID, not an event type.
                    listener.recordAdded(iStoreObject, aType);
                    break;
                case RMSListenerVMNotifier.CHANGE:
                    listener.recordChanged(iStoreObject, aType);
                    break;
                case RMSListenerVMNotifier.DELETE:
                    listener.recordDeleted(iStoreObject, aType);
                    break;
                default:
                    // unknown subjects are ignored
                    break;
            }
        }
    }
}
