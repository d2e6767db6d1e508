/*
 * Native session that connections are created in. The constructor builds a peer tied to
 * GCFConnector's event server and to the current suite id and incarnation, through a _createPeer
 * that a subclass supplies. createConnection then passes the end point, the URI text and the
 * calling MIDlet's uid to that session and returns the new connection handle.
 */
package com.galrara.gcf;

import com.galrara.lcdjava.lang.ObjectExtensions;
import com.galrara.midp.runtime.MIDletExecutor;
import com.galrara.midp.runtime.MIDletInstance;
import com.galrara.midp.runtime.MIDletSuiteAMS;
import com.galrara.util.NativeError;

import java.io.IOException;

public abstract class ConnectionSessionBase implements ConnectionSession {

    protected final int iNativeSessionHandle;

    protected ConnectionSessionBase( ) {
        ObjectExtensions.registerForFinalization( this );

        int commsServerHandle = GCFConnector.getServerHandle( );
        int midletSuiteId = MIDletSuiteAMS.getMIDletSuiteId();
        int midletSuiteIncarnation = MIDletSuiteAMS.getMIDletSuiteIncarnation();

        int handle = _createPeer( commsServerHandle,
                                  midletSuiteId,
                                  midletSuiteIncarnation );

        // The peer handle goes through NativeError.checkOOM before it is kept, so later calls use
        // only the checked value.
        iNativeSessionHandle = NativeError.checkOOM( handle );
    }

    protected abstract int _createPeer( int aCommsServerHandle,
                                        int aMidletSuiteId,
                                        int aMidletSuiteIncarnation );

    /**
     * Only a positive session handle is disposed; this runs through the finalization registered in
     * the constructor.
     */
    public void registeredFinalize( ) {
        if ( iNativeSessionHandle > 0 ) {
            _dispose( iNativeSessionHandle );
        }
    }

    private native void _dispose( int aHandle );

    public int createConnection( final ConnectionEndPoint aEndPoint,
                                 final URI aUri )
    throws IOException {
        MIDletInstance midlet = MIDletExecutor.getCurrentMIDlet( );
        // Every connection request carries the uid of the current MIDlet, 0 on a thread of none.
        final int uid = midlet != null ? midlet.getMIDletUid( ) : 0;

        final int handle = this._createConnection( this.iNativeSessionHandle,
                                                   aEndPoint,
                                                   aUri.toString(),
                                                   uid );

        // A negative handle throws through the end point's own checkError, so a failed handle
        // never reaches the end point's constructor.
        aEndPoint.checkError( handle );
        return handle;
    }

    private native int _createConnection( int aSessionHandle,
                                          Object aEndPoint,
                                          String aUri,
                                          int aUid );
}
