package com.galrara.midp.io.protocol.file;

import com.galrara.gcf.ConnectionSessionBase;
import com.galrara.midp.runtime.MIDletExecutor;
import com.galrara.midp.runtime.MIDletInstance;

import java.io.IOException;

/**
 * Implementation of ConnectionSessionBase for file connections.
 * 
 *
 */
public final class FileConnectionSession extends ConnectionSessionBase
{
	
	/**
	 * A single instance of FileConnectionSession.
	 */
    private static FileConnectionSession sSession; //this is singleton
    
    /**
     * Indicates whether the session data has been initialized.
     */
    private boolean iSessionDataInitialized = false;
    
    /**
     * Checks access checks bypass status.
     */
    private boolean iCheckAccess = true;

	public static final int PHOTOS_PROPERTY = 0;
	public static final int VIDEOS_PROPERTY = 1;
	public static final int GRAPHICS_PROPERTY = 2;
	public static final int TONES_PROPERTY = 3;
	public static final int MUSIC_PROPERTY = 4;
	public static final int RECORDINGS_PROPERTY = 5;
    public static final int PRIVATE_PROPERTY = 30;	
	public static final int MEMORY_CARD_PROPERTY = 31;
	
    /**
     * Disables default constructor.
     */
    private FileConnectionSession() {}

    /**
     * Creates the FileConnectionSession object if it does not
	 * exist and returns it.
     * @return a FileConnectionSession object. 
     */
    public static synchronized FileConnectionSession getSession()
    {
        // The instance is created lazily under the class lock, so concurrent first calls share one
        // object.
        if(null == sSession)
        {
            sSession = new FileConnectionSession();
        }

        return sSession;
    }

    /**
     * Returns the path of the PROPERTY folder. 
     * @param aProperty Possible options are; 
     * PHOTOS_PROPERTY, VIDEOS_PROPERTY,GRAPHICS_PROPERTYTONES_PROPERTY, MUSIC_PROPERTY,
     * RECORDINGS_PROPERTY. 
     * @returns the path of the specified folder 
     */
    public static String getProperty(final int aProperty)
    {
        // A null from the native side is returned as null, without the URL prefix.
        String property = _getProperty(aProperty);

        if(null == property)
        {
            return null;
        }
		
		property = property.replace('\\','/');
		
		return new String("file:///" + property);
    }

    /**
     * Returns the localized String path of the PROPERTY folder. 
     * @param aProperty Possible options are; 
     * PHOTOS_PROPERTY, VIDEOS_PROPERTY,GRAPHICS_PROPERTYTONES_PROPERTY, MUSIC_PROPERTY,
     * RECORDINGS_PROPERTY. 
     * @returns the localized String path of the specified folder 
     */
    public static String getLocalizedProperty(final int aProperty)
    {
        return _getLocalizedProperty(aProperty);
    }

    public synchronized boolean isSessionDataInitialized()
    {
        return iSessionDataInitialized;
    }

    public synchronized void sessionDataInitialized(final boolean aFlag)
    {
        iSessionDataInitialized = aFlag;
    }

    /**
     * This stays true until addScratchDir() succeeds with result 0.
     */
    public boolean getCheckAccessStatus()
    {
        return iCheckAccess;
    }
    
    public static boolean getCheckAccessStatusFromFile() throws IOException
    {
    	MIDletInstance instance = MIDletExecutor.getCurrentMIDlet();
    	
    	// A trailing backslash is appended to the suite home before it is passed to the native
    	// side.
    	String midletHome = new String(instance.getSuiteHome() + "\\");
    	
    	// A negative result is an error. 0 maps to false and any positive value maps to true.
    	int err = _getCheckAccessStatus(midletHome);
    	
    	if(err < 0)
    	{
            throw new IOException("Getting access checking info failed: "+err);
    	}
    	
    	if(0 == err)
    	{
    		return false;
    	}
    	else
    	{
    		return true;
    	}
    }
    
    public void addScratchDir(final String aDir) throws IOException
    {
    	// This is the reverse of the usual sense: 0 turns access checking off and a positive
    	// result turns it on. A negative result throws and leaves iCheckAccess unchanged.
    	int err = _addScratchDir(iNativeSessionHandle, aDir);
    	
        if(err < 0)
        {
            throw new IOException("Initialization of data failed: "+err);
        }

        if(0 == err)
        {
        	iCheckAccess = false;
        }
        else
        {
        	iCheckAccess = true;
        }
    }

    protected native int _createPeer(final int aApplicationHandle, final int aProtocolHandle, final int aSessionHandle);    
    protected native int _addScratchDir(final int aHandle,final String aDir);
    private native static String _getProperty(final int aProperty);
    private native static String _getLocalizedProperty(final int aProperty);
    private native static int _getCheckAccessStatus(final String aHomeDir);
}
