package com.galrara.midp.io.protocol.file;

import com.galrara.epoc.events.MIDEventServer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;

public class FileSystemRegistryImpl {

	/**
	 * Vector of FileSystemListener objects to be notified on filesystem
	 * event.
	 */
	private static Vector iListeners = new Vector();

	/**
	 * A single instance of SystemRegistryListener.
	 */
	private static SystemRegistryListener iRegistryListener = null;

	private static final String EVENT_SERVER_NAME = "FileSystemRegistry";
	private static MIDEventServer iEventServer = null;
	private static Object iVectorLock = new Object();

	/**
	 * With the layout getFileNamesFromByteArray reads (a 4-byte count, then 4 bytes per name), 108
	 * bytes hold at most 26 root lengths.
	 */
	private static final int MAX_BYTES_FOR_ROOT_INFO = 108;

	static {
		// A failure is logged instead of thrown, so the class still loads and iEventServer stays
		// null.
		try {
			iEventServer = new MIDEventServer(new String(EVENT_SERVER_NAME));
		} catch (Throwable th) {
			System.out.println("FileSystemRegistry initialization failed!");
			th.printStackTrace();
		}
	}

	/**
	 * Disables default constructor.
	 */
	private FileSystemRegistryImpl() {
	}

	/**
	 * Adds a listener object of type FileSystemListener, which is called upon
	 * the root changes event, that can be mount/unmount, insert/eject or roots
	 * list change. The first added listener starts the registry listener.
	 * 
	 * @param aListener
	 *            a FileSystemListener object that is to be added as the
	 *            listener.
	 * @throws NullPointerException
	 *             if a null listener argument is given.
	 */
	public static boolean addFileSystemListener(FileSystemListener aListener) {
		if (null == aListener) {
			throw new NullPointerException("Argument is null");
		}

		// The read-access prompt is shown before the listener is stored.
		Protocol.showSecPromptForReadAccessWithoutFileName();

		synchronized (iVectorLock) {
			iListeners.addElement(aListener);

			// Only the first listener starts the registry listener, and the return value reports
			// that start. Later additions return true without starting anything.
			if (1 == iListeners.size()) {

				boolean accessChecks = false;

				try {
					accessChecks = FileConnectionSession
							.getCheckAccessStatusFromFile();
				} catch (Exception ex) {
					// Not kept, so a later addition is the first again and starts the listener.
					iListeners.removeElement(aListener);
					return false;
				}

				/* Initialize */
				iRegistryListener = new SystemRegistryListener(iListeners,
						iEventServer.getHandle(), iVectorLock, accessChecks);

				return iRegistryListener.start();
			}
		}

		return true;
	}

	/**
	 * Removes the listener object how it was added by addListener method. If
	 * unregistered listener object is given returns without removing. When
	 * the last listener is removed, the registry listener is stopped.
	 * 
	 * @param aListener
	 *            a FileSystemListener object that is to be removed from the
	 *            listener.
	 * @throws NullPointerException
	 *             if a null listener argument is given.
	 */
	public static boolean removeFileSystemListener(FileSystemListener aListener) {
		if (null == aListener) {
			throw new NullPointerException("Argument is null");
		}

		SystemRegistryListener stopped = null;
		synchronized (iVectorLock) {
			// Removing a listener that was never added leaves the vector unchanged.
			iListeners.removeElement(aListener);

			// When the last listener leaves, the registry listener is stopped and dropped, so the
			// next addition starts a new one. It is stopped outside the lock, which its thread
			// takes to notify.
			if (0 == iListeners.size() && null != iRegistryListener) {
				stopped = iRegistryListener;
				iRegistryListener = null;
			}
		}
		if (null != stopped) {
			stopped.stop();
		}

		return true;
	}

	/**
	 * Returns an enumeration of all the roots.
	 * 
	 * @return An enumeration of roots of the devices.
	 */
	public static Enumeration listRoots() {
		try {
			Protocol.showSecPromptForReadAccessWithoutFileName();

			boolean accessChecks = FileConnectionSession
					.getCheckAccessStatusFromFile();
			
			byte byteArray[] = new byte[MAX_BYTES_FOR_ROOT_INFO];

			// The native call fills byteArray with the count and lengths, and returns the joined
			// root names.
			String roots = _listRoots(accessChecks, byteArray);

			// A null result and an IOException both give an empty enumeration, so callers cannot
			// tell a failure from having no roots.
			if (null == roots) {
				return new Vector().elements();
			} else {

				return FileConnectionImpl.getFileNamesFromByteArray(byteArray,
						roots);
			}
		} catch (IOException ex) {
			return new Vector().elements();
		}
	}

	private static native String _listRoots(boolean accessChecks,
			byte[] byteArray);
}
