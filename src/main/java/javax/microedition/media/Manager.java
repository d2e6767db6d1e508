/*
 * Creates media players and plays tones through a native manager. Class loading constructs
 * `sManager`, whose constructor builds the native event source and manager and stores their
 * handles in static fields that every static method passes to native calls. `createPlayer(String)`
 * picks a content type from the locator (tone device, capture, RTSP or file extension), wraps a
 * source stream in a connected `DataSource`, and hands it to `createPlayer(DataSource)`. That
 * method separates the properties after `'?'` and turns the native player handle into a
 * `PlayerImpl` or an exception.
 */
package javax.microedition.media;

import com.nokia.microedition.media.ConnectorSourceStream;
import com.nokia.microedition.media.DataSourceImpl;
import com.nokia.microedition.media.InputStreamSourceStream;
import com.nokia.microedition.media.PlayerImpl;
import com.nokia.microedition.media.SystemTimeBase;
import com.galrara.epoc.events.MIDEventServer;
import com.galrara.midp.runtime.Security;
import com.galrara.midp.runtime.ToolkitInvoker;
import com.galrara.midp.runtime.ToolkitObserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

public final class Manager {


	/**
     * Locator of the tone device.
     */
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    /**
     * Locator of the MIDI device.
     */
    public static final String MIDI_DEVICE_LOCATOR = "device://midi";

    /**
     * `playTone` clamps volumes into 0..100 rather than rejecting them.
     */
    private static final int MAX_VOLUME = 100;

    /**
     * Notes outside 0..127 are rejected by `playTone`.
     */
    private static final int MAX_NOTE = 127;

    private static final String COULD_NOT_CREATE_PLAYER = "Could not create Player";

    private static final String NATIVE_ERROR = "Symbian OS error: ";

    private static final int NO_ERROR = 0;

    /**
     * A `_createPlayer` result equal to this is reported as `IllegalArgumentException` carrying
     * the properties string.
     */
    private static final int ERROR_ARGUMENT = -6;

    /**
     * The code of `'?'`, passed to `indexOf(int)`; the text after it is the locator's property
     * list.
     */
    private static final int PROPERTIES_START = 63; // '?' characther

    private static final String PROTOCOL_CAPTURE         = "capture";
    private static final String PROTOCOL_RTSP = "rtsp";
    private static final String RTSP_CONTENTTYPE = "application/sdp";

    private static final String CONTENT_TYPE_TONE = "audio/x-tone-seq";

    private static final String RTSP_CONNECTION_PERMISSION = "javax.microedition.io.Connector.rtsp";

    /**
     * Has no initializer, so the value assigned while `sManager` is being constructed during class
     * initialization is not overwritten afterwards.
     */
    private static int sManagerHandle;

    private static int sEventSourceHandle;

    /**
     * Eager construction at class load sets up the native side before any static method can use
     * the handles.
     */
    private static Manager sManager = new Manager();

    private static TimeBase sSystemTimeBase = new  SystemTimeBase();

    private MIDEventServer iEventServer;

    private native int _createEventSource(int serverHandle);

    private native int _createManager(int eventSourceHandle);

    private static native String _getExtensionContentType(int eventSourceHandle, int managerHandle, String extension);

    /**
     * C++ side playtone
     * @param managerHandle manager handle
     * @param eventSourceHandle event source handle
     * @param note note
     * @param duration duration
     * @param volume volume
     * @return Symbian error that cannot be handled by exceptions
     */
    private static native int _playTone(int managerHandle, int eventSourceHandle, int note, int duration, int volume);

    /**
     * C++ side create player
     * @param managerHandle manager handle
     * @param eventSourceHandle event source handle
     * @param contentType contenttype
     * @param properties properties
     * @return 0 if player is not supported, Symbian error or handle 
     */
    private static native int _createPlayer(int managerHandle, int eventSourceHandle, String contentType, String properties);
 
    private static native String[] _getSupportedContentTypes(int eventSourceHandle, int managerHandle, String  protocol);

    private static native String[] _getSupportedProtocols(int eventSourceHandle, int managerHandle, String  contentType);

    private native void _dispose(int eventSourceHandle);

    private native void _release(int eventSourceHandle);

    private Manager()
    {
        com.galrara.lcdjava.lang.ObjectExtensions.registerForFinalization(this);
    
        // The event server must exist first, because its handle seeds the event source.
        iEventServer = new MIDEventServer("java-mma", true);//Name to the virtual port
        sEventSourceHandle = _createEventSource(iEventServer.getHandle());

        // A negative handle means creation failed; it is checked before `_createManager` receives
        // it.
        if (sEventSourceHandle < 0)
        {
            throw new OutOfMemoryError();
        }
        sManagerHandle = _createManager(sEventSourceHandle);
        if (sManagerHandle < 0)
        {
            throw new OutOfMemoryError();
        }
        ToolkitInvoker ti = ToolkitInvoker.getToolkitInvoker();
        // When the toolkit is destroyed, the active players are released through `release`.
        ti.addObserver(ti.getToolkit(), new ToolkitObserver()
            {
                public final void destroyNotify() { Manager.this.release(); }
            }
        );
    }

    /**
     * Dispose manager side player list
     */ 
    synchronized final void registeredFinalize()
    {
        _dispose(sEventSourceHandle);
    }

    /**
     * Release active players
     */ 
    synchronized final void release() 
    {
        _release(sEventSourceHandle);
    }

	public static String[] getSupportedContentTypes(String aProtocol)
	{
		// An empty protocol returns an empty array without a native call; `null` is passed through
		// to native code.
		if (aProtocol!=null)
		{
			if (aProtocol.equals(""))
			{
				return new String[0]; 
			}               
		}

		return _getSupportedContentTypes(sEventSourceHandle, sManagerHandle, aProtocol);
	}

	public static String[] getSupportedProtocols(String aContentType)
	{
		// Same rule as `getSupportedContentTypes`: empty gives an empty array, and `null` goes to
		// native code.
		if(aContentType!=null)
		{
			if (aContentType.equals(""))
			{
                return new String[0]; 

			}
		}
		return _getSupportedProtocols(sEventSourceHandle, sManagerHandle, aContentType);
	}

	public static Player createPlayer(String aLocator) throws IOException, MediaException
	{
		boolean testSecurity=false;

		if(aLocator==null){
			throw new java.lang.IllegalArgumentException();
		}

		String contentType = null;
		String connectLocator = aLocator;
		SourceStream sourceStream = null;

		// Remove possible properties
		int delim = connectLocator.indexOf(PROPERTIES_START);
		// `connectLocator` drops everything from the first `'?'`, but the full `aLocator` still
		// goes into the `DataSource`, so `createPlayer(DataSource)` can recover the properties.
		if (delim!=-1)
		{
			connectLocator = aLocator.substring( 0,delim );
		}

			// The tone device must match exactly once the properties are removed.
			if (connectLocator.equals(TONE_DEVICE_LOCATOR)  )
			{
				contentType = CONTENT_TYPE_TONE;
			}
			else if (connectLocator.startsWith(PROTOCOL_CAPTURE))
			{
				// For capture locators the locator itself is used as the content type
				contentType = connectLocator;
			}
			else if (connectLocator.startsWith(PROTOCOL_RTSP))
			{
				contentType = RTSP_CONTENTTYPE;
				// For RTSP, the locator text itself becomes the stream content, typed as SDP.
				sourceStream = new InputStreamSourceStream(new ByteArrayInputStream(aLocator.getBytes()),contentType);
				testSecurity = true;
			}
			else // content type is resolved from the file extension
			{
				// The full locator is passed because `getFileContentType` strips the properties
				// itself; `null` means the extension is not recognized.
				contentType = getFileContentType(aLocator);
				if (null == contentType)
				{
					throw new MediaException("Unknown data type");
				}

				sourceStream = new ConnectorSourceStream(connectLocator,contentType);
			}

			DataSource  dataSource = new DataSourceImpl(aLocator,contentType,sourceStream);
			// The source is connected before the RTSP permission check and before any native
			// player is created.
			dataSource.connect();

			if (testSecurity){
				Security.ensurePermission(RTSP_CONNECTION_PERMISSION,RTSP_CONNECTION_PERMISSION,new String[]{aLocator});
			}

			return createPlayer(dataSource);
		}

		public static Player createPlayer(DataSource aSource) throws IOException, MediaException
		{
			if(aSource == null)
			{
				throw new IllegalArgumentException();
			}

			String contentType = aSource.getContentType();
			if(contentType==null)
			{
				throw new MediaException("Invalid data source");
			}
			String locator = aSource.getLocator();
			String properties = null;

			if (locator!=null)  // In case a Datasource without having a locator
			{
				// Look for optional optional properties
				int index = locator.indexOf(PROPERTIES_START);
				// The properties are the text after the first `'?'`, e.g. `"clip.wav?a=1"` gives
				// `"a=1"`; with no `'?'` they stay `null`.
				if(index >= 0)
				{
					properties = locator.substring(index + 1);
				}
			}

			// Properties string ready to be passed
			int playerHandle = _createPlayer(sManagerHandle, sEventSourceHandle, contentType, properties);
			// The result codes are: 0 means unsupported, -6 is an argument error, any other
			// negative value is a native error, and positive is a player handle; -6 must be tested
			// before the generic negative case.
			if(playerHandle == 0)
			{
				throw new MediaException(COULD_NOT_CREATE_PLAYER);
			}
			if (playerHandle == ERROR_ARGUMENT)
			{
				// If Symbian gave -6 (KErrArgument) then throw java's
				// IllegalArgumentException with the properties parseing error message. 
				throw new IllegalArgumentException(properties);
			}
			if (playerHandle < 0)
			{
				throw new MediaException(NATIVE_ERROR + playerHandle);
			}

			return new PlayerImpl(aSource, sEventSourceHandle, playerHandle);
		}

		public static Player createPlayer(InputStream aStream, String aType) throws IOException, MediaException
		{
			if(aStream == null)
			{
				throw new IllegalArgumentException();
			}

			// There is no locator here, so no properties reach the native player.
			SourceStream sourceStream = new InputStreamSourceStream(aStream, aType);
			DataSource  dataSource = new DataSourceImpl(null, aType, sourceStream);
			dataSource.connect();
			return createPlayer(dataSource);
		}
		public static void playTone(int aNote, int aDuration, int aVolume) throws MediaException
		{
			if (aNote > MAX_NOTE || aNote < 0)
			{
				throw new IllegalArgumentException("Invalid note");
			}
			if(aDuration <= 0)
			{
				throw new IllegalArgumentException("Invalid duration");
			}

			// Example: a volume of 150 becomes 100 and -5 becomes 0.
			int volume = aVolume;
			if (volume < 0)
			{
				volume = 0;
			}
			else if (volume > MAX_VOLUME)
			{
				volume = MAX_VOLUME;
			}

			int err = _playTone(sManagerHandle, sEventSourceHandle, aNote, aDuration, volume);
			// A negative result is a native error code, appended to the message.
			if (err < 0)
			{
				throw new MediaException(NATIVE_ERROR + err);
			}
		}

		public static TimeBase getSystemTimeBase()
		{
			return sSystemTimeBase;
		}

		static String getFileContentType(String aLocator)    {

			// content type is evaluated by the file extension
			String extension = aLocator;
			int index;

			// `index > 0` leaves a `'?'` at position 0 in place.
			index = extension.lastIndexOf('?');
			if(index > 0) extension = extension.substring(0, index);
			index = extension.lastIndexOf('/');
			// `lastIndexOf` returns -1 when the character is absent, so +1 gives 0 and the whole
			// string is kept; e.g. `"dir/clip.wav?k=v"` becomes `"dir/clip.wav"`, then
			// `"clip.wav"`, then `"wav"`.
			extension = extension.substring(index + 1);
			index = extension.lastIndexOf('.');
			extension = extension.substring(index + 1);  // +1 removes the '.'
			String contentType = null;
			// An empty extension, as from a name ending in `'.'` or `'/'`, skips the native lookup
			// and yields `null`.
			if (extension.length()>0)
			{
				contentType = (_getExtensionContentType(sEventSourceHandle, sManagerHandle, extension));
			}
			if (contentType!=null)
			{
				contentType = contentType.toLowerCase();
			}
			return contentType;

		}
	}
