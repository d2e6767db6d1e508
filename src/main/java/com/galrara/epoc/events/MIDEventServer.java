/*
 * Gets the handle of a named native event server, creating the server when none exists yet. Only a
 * newly created server gets a MIDEventHandler thread, started on its new handle.
 */
package com.galrara.epoc.events;

import com.galrara.lcdjava.lang.StringExtensions;
import com.galrara.lcdjava.lang.SystemExtensions;
import com.galrara.util.NativeError;

public final class MIDEventServer {
    private static final int MAX_USER_NAME = 64;

    static {
        SystemExtensions.loadLibrary("jmidp_events");
    }
    
    private final int iHandle;

    public MIDEventServer( final String aName ) {
    	iHandle = MIDEventServerHandle( aName, false );
    }
    
    public MIDEventServer( final String aName, boolean aCreateUi ) {
    	iHandle = MIDEventServerHandle( aName, aCreateUi );
    }
    
    public int MIDEventServerHandle( String aName, boolean aCreateUi ) {
        if ( aName.length( ) > MAX_USER_NAME ) {
        	throw new IllegalArgumentException( );
        }

        // The interned name is the lock, so lookup and creation for equal names run one thread at
        // a time when they map to one object.
        aName = StringExtensions.intern( aName );

        synchronized( aName ) {
            int handle = _findServer( aName );
            // A negative handle means no server of that name exists. A new one is created and its
            // handle goes through NativeError.checkOOM before the handler thread starts.
            if ( handle < 0 ) {
                handle = _createServer( aName, aCreateUi );

                NativeError.checkOOM( handle );

                MIDEventHandler thread = new MIDEventHandler( handle );
                thread.start( );
            }

            return handle;
        }
    }
    
    public int getHandle( ) {
        return iHandle;
    }

    private native int _findServer( String aName );
    private native int _createServer( String aName, boolean aCreateUi );
}
