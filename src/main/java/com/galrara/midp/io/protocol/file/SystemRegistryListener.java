package com.galrara.midp.io.protocol.file;

import com.galrara.lcdjava.lang.ObjectExtensions;
import com.galrara.util.BlockingOperation;

import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;

/**
 * This class is responsible for listening to the local storage related events
 * on registery and notifies the FileSystemListeners.
 */
public class SystemRegistryListener implements Runnable {

	/**
	 * Used by SystemRegistryListener thread for blocking for a store related
	 * event from the native side.
	 */
	private BlockingOperation iBlockingObj;

	/**
	 * Registered java listeners.
	 */
	private Vector iFileSystemListeners = null;

	/**
	 * Synchronisation object for accessing registered java listeners.
	 */
	private Object iVectorLock;

	/**
	 * Handle to SystemRegistryListener's thread.
	 */
	private Thread iThread = null;

	/**
	 * Used to keep track of if the thread is running or not.
	 */
	private boolean iThreadRunning;
	
	/**
	 * The drive that generates the event.
	 */
	private char iDrive;

	/**
	 * Handle to the notifer associated with this listener.
	 */
	private int iEventSource;

	/**
	 * Handle to the sender of the event.
	 */
	private int iEventSender;

	/**
	 * Handle to the server handle associated with a process.
	 */
	private int iEventServerHandle;

	/**
	 * Flags whether access check promts are active.
	 */
	private boolean iAccessChecks;

	/**
	 * Creates the listener and its (not yet started) blocking thread.
	 * @param aServerHandle server handle used to create the event source
	 */
	public SystemRegistryListener(Vector aVector, int aServerHandle, Object aVectorLock, boolean aAccessChecks) {
		super();

		iBlockingObj = new BlockingOperation();
		iEventServerHandle = aServerHandle;
		iFileSystemListeners = aVector;
		iVectorLock = aVectorLock;

		// Responsible for starting iThread and running the event notifications
		iThread = new Thread(this);
		// The thread is created here but started only by a successful start(); until then the
		// running flag stays false.
		iThreadRunning = false;
		// This is the drive reported if a wake-up arrives before any callback has recorded one.
		iDrive = 'E';
		iEventSource = 0;
		iEventSender = 0;

        iAccessChecks = aAccessChecks;

        // Register to receive notification when object is being
        // garbage collected
		ObjectExtensions.registerForFinalization(this);
	}

	
	/**
	 * Starts the blocking thread and sets up the connection to the native side. 
	 */
    public synchronized boolean start() {
        
        // A positive result is a handle; zero or negative means failure, and start() returns false
        // without starting the thread.
        int err = _createEventSource(iEventServerHandle);
        if (err > 0) {
            iEventSource = err;
            // The listener is built on the event source, so the source must exist first.
            err = _createEventListener(iEventSource, iAccessChecks);
            if (err > 0) {
                iEventSender = err;                
                // The flag is set before the thread starts so the loop condition in run() holds on
                // its first check.
                setRunningFlag(true);
                // A Java thread can be started only once, so a second successful start() throws
                // IllegalThreadStateException.
                iThread.start();
                return true;
            }
        }
        
        // If only the listener creation failed, iEventSource keeps its handle and is still
        // disposed at finalization.
        return false;
	}


	/**
	 * Shuts down the thread by clearing the running flag and releasing the
	 * blocking wait. It holds no monitor of this object while it takes the blocking object's,
	 * which the woken thread holds while it reads the running flag.
	 */
    public void stop() {
        // The flag is cleared before the wait is released, so the woken thread sends nothing and
        // leaves its loop.
        setRunningFlag(false);
        // The status and the 'C' drive only wake the thread. They also overwrite the recorded
        // drive.
        actionCompleteCallback(0, 'C');
	}


	/**
	 * When finalised the native event source is disposed.
	 */
	final void registeredFinalize() {
		// If start() never created a source, this passes 0.
		_dispose(iEventSource);
	}


	/**
	 * Thread run method.  Sits until the loop is stopped.  Calling stop will
	 * release the blocking wait and end the loop.
	 */
	public void run() {
		// The loop also ends if iThread no longer refers to this thread.
		Thread myThread = Thread.currentThread();

		synchronized (iBlockingObj) {
			while (iThread == myThread && getRunningFlag()) {

				// This blocks until a native event or stop() completes the operation.
				iBlockingObj.waitForCompletion();

				// The flag is rechecked after waking so that a wake-up from stop() produces no
				// notification.
				if (getRunningFlag()) {
					sendRootChangedMsg();
				}
			}
		}
	}
	
	
    //------------------------------- Private methods ---------------------------

	/**
     * Notifes that the blocking operation is completed and records the drive.
     */
    private void actionCompleteCallback(int aStatus, char aDriveChar) {
        // also invoked by external native entity
        setDrive(aDriveChar);
        iBlockingObj.notifyCompleted(aStatus);
    }

    /**
     * Iterates through the registered listeners and notifies them which drive
     * has changed information, and whether this event was a remove or add of
     * of the storage.
     */
    private void sendRootChangedMsg() {
        
        synchronized(iVectorLock) {
            // Status 1 maps to ROOT_ADDED and 2 to ROOT_REMOVED; any other status passes through
            // unchanged.
            int driveInfo = mapStatusToRootInfo(iBlockingObj.getResult());
        
            // Only root added and removed events are passed on
            if (driveInfo != FileSystemListener.ROOT_ADDED && driveInfo != FileSystemListener.ROOT_REMOVED) {
                // Any mapped value other than the two root constants is dropped without notifying
                // anyone.
                return;
            }
            
            // Drive 'E' gives the root name "E:/".
            String driveStr = new String(new StringBuffer().append(getDrive()).append(":/").toString());
            
            // Iterate though a copy of the registered listeners and notify about the changes, so a
            // listener that removes itself does not make the next one skipped
            Object[] listeners = new Object[iFileSystemListeners.size()];
            iFileSystemListeners.copyInto(listeners);
            for(int i=0; i<listeners.length; i++) {
                // Listeners are called while iVectorLock is held, so other code using that lock
                // waits until every listener returns.
                FileSystemListener listener = (FileSystemListener)listeners[i];
                listener.rootChanged(driveInfo, driveStr);
            }
        }
    }

	/**
	 * Helper method to map out driveInfo to valid FileSystemListener values.
	 * 
	 * @param aStatus returned in store changed, 1-add, 2-remove
	 * @return FileSystemListener parameter, 0-root added, 1-removed, otherwise aStatus
	 */
	private int mapStatusToRootInfo(int aStatus) {
		switch (aStatus) {
		case 1:
			return FileSystemListener.ROOT_ADDED;
		case 2:
			return FileSystemListener.ROOT_REMOVED;
		default:
			return aStatus;
		}
	}


    //
    //-------------------- Native interface and helper methods for the above ----------
    //

    /**
     * Flags whether the thread is currently running.
     * 
     * @return the state of the thread
     */
    private synchronized boolean getRunningFlag() {
        // This shares the object monitor with start() and stop(), so the flag is read consistently
        // from the loop thread.
        return iThreadRunning;
    }

    
    /**
     * Sets whether the thread is currently running or not.
     * 
     * @param aFlag new state flag of the thread
     */
    private synchronized void setRunningFlag(boolean aFlag) {
        iThreadRunning = aFlag;
    }

    
    /**
     * Retrieves the drive letter of the changed storage.
     * 
     * @return drive letter
     */
    private synchronized char getDrive() {
        return iDrive;
    }

    
    /**
     * Saves the drive letter of the changed storage.
     *  
     * @param aDrive
     *            drive letter
     */
    private synchronized void setDrive(char aDrive) {
        iDrive = aDrive;
    }


    //
    //---------------------------------- Native Methods --------------------------------
    //

    /**
     * Native method to get the native EventSource.
     * 
     * @param aServerHandle lowlevel Server handle, obtained from GCFConnect
     */
	private native int _createEventSource(int aServerHandle);

	/**
	 * Native method to get the native EventListener.
	 * @param aEventSource low level event source to the event listener
	 */
	private native int _createEventListener(int aEventSource, boolean aAccessChecks);

	/**
	 * disconnects & deletes the notifier. Called on registeredFinalize
	 * of this class
	 * 
	 * @param aEventSource low level event source 
	 */
	private native void _dispose(int aEventSource);

}
