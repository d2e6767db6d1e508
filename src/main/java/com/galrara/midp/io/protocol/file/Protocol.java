package com.galrara.midp.io.protocol.file;

import com.galrara.gcf.ProtocolBase;
import com.galrara.gcf.URI;
import com.galrara.midp.runtime.MIDletExecutor;
import com.galrara.midp.runtime.MIDletInstance;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * The protocol class will provide 'file' implementation for connector.
 * This will also provide implementation classes representing various connection 
 * interfaces of file package.
 */
public final class Protocol extends ProtocolBase {

	/**
	 * Subdirectory under suite home for MMAPI, etc.
	 */
	public static final String PRIVATE_DIR_NAME = "\\scratch\\";
	
    /**
     * Constructs a Protocol to implement URIs of type "file:".
     */
    public Protocol() {
        // The same scheme name is passed for both base constructor arguments, whereas the http
        // factory passes null for the second.
        super("file", "file");
    }

    /**
     * @see ProtocolBase.openConnection
     */
	public Connection openConnection(URI aUri, int aMode, boolean aTimeouts)
			throws IOException {
		FileConnectionSession session = FileConnectionSession.getSession();
		// The connection object exists before session setup, but it is opened only after the
		// scratch directory has been registered.
		FileConnectionImpl connection = new FileConnectionImpl(session, aUri, aMode);

		// The session is shared, so the setup runs once. If addScratchDir throws, the flag stays
		// unset and the next open retries the setup.
		if (!session.isSessionDataInitialized()) {
            initializeSessionData(session);
		}

        // This runs after initialization so the scratch directory entry already exists when the
        // access check status is applied.
        connection.open(aUri, session.getCheckAccessStatus());

 		// Show the security prompt
		showSecurityPrompt(connection.getName(), aMode);

		return connection;
	}

	/**
	 * Initializes the session with data specific to the MIDlet. Registers the
	 * scratch directory under suite home with the session and flags the
	 * session data as initialized.
	 * 
	 * @param session The file system session.
	 */
	private void initializeSessionData(FileConnectionSession session) throws IOException {

        // Gets suite home
        MIDletInstance instance = MIDletExecutor.getCurrentMIDlet();

        // Adds the access root white list entry for the scratch directory
        String scratchDir = new String(
        		new StringBuffer().append(instance.getSuiteHome()).append(PRIVATE_DIR_NAME).toString());
        // The path is the suite home followed by PRIVATE_DIR_NAME; a home of "C:\s" gives
        // "C:\s\scratch\".
        session.addScratchDir(scratchDir);

        // Flags that success
        session.sessionDataInitialized(true);
	}
	


    //
    //------------------------------- Protocol implementation ---------------------------
    //

    /**
     * This method returns whether the connection is stream connection or not.
     * @param aUri URI which needs to be tested for Connection type.
     * @return whether the connection is stream connection or not
     */
	public boolean isStreamConnection(URI aUri) {
		// Every file URI is reported as a stream connection, whatever its content.
		return true;
	}
	
    //
    //------------------------------- Java implementation native method definitions -----
    //
    
	/**
	 * Permission check hook for the given permission; does nothing here.
	 * 
	 * @param aName permission name have to be one from the permission list
	 */
    public void ensurePermission(String aName) {
    }      
    
    /**
     * Security prompt for read access without a file name; does nothing here.
     */
    public static void showSecPromptForReadAccessWithoutFileName() {
    }  
    
    /**
     * Security post prompt; does nothing here.
     * 
     * @param aName file name
     * @param aMode READ or READ_WRITE mode
     */
    public static void showSecurityPrompt(String aName, int aMode) {
	}
    

	/**
     * Gets read permission name2 
     * 
     * @return read permission name2
     */
    private static native String _getReadPermissionName2();
    
    /**
     * Gets write permission name2
     * 
     * @return write permission name2
     */
    private static native String _getWritePermissionName2();
}
