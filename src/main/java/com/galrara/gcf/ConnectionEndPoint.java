/*
 * Base for a connection whose work is done by a native peer created through a ConnectionSession.
 * Each operation checks state under iCloseOperation's lock, then calls a native method that either
 * finishes at once or returns Integer.MAX_VALUE to mean still pending. A pending call blocks on
 * its BlockingOperation until the matching completion callback passes the final status in; open
 * and close share iCloseOperation for this. Operations nest their locks as operation lock, then
 * operation monitor, then iCloseOperation's lock. Negative statuses become exceptions through
 * checkError.
 */
package com.galrara.gcf;

import com.galrara.lcdjava.lang.ObjectExtensions;
import com.galrara.midp.runtime.ConnectionRegistry;
import com.galrara.midp.runtime.MIDletSuiteAMS;
import com.galrara.util.BlockingOperation;
import com.galrara.util.NativeError;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public abstract class ConnectionEndPoint implements Connection {

  protected static final String CLOSED_MSG = "Is closed";

  /**
   * Lifecycle values for iState. A new end point is INITIAL; open() moves it to OPEN, or to ERROR
   * on failure, and close() moves it to CLOSED. ensureOpen rejects only CLOSED and PENDING_CLOSED,
   * so INITIAL and ERROR pass it.
   */
  protected static final int INITIAL = 0;
  protected static final int OPEN = 1;
  protected static final int CLOSED = 2;
  protected static final int ERROR = 3;
  protected static final int PENDING_CLOSED = 4;

  protected static final int EOF = -1;

  private static final int REMOTE_ADDRESS = 0;
  private static final int LOCAL_ADDRESS = 1;
  private static final int GET_REMOTE_PORT = 100;
  private static final int GET_LOCAL_PORT = 101;

  protected final ConnectionSession iSession;

  protected final int iNativePeerHandle;

  private final String iURI;

  protected final int iMode;

  protected int iState;

  protected int iStatus;

  /**
   * Each BlockingOperation carries a pending call's final status from its completion callback to
   * the waiting thread. iCloseOperation serves open and close, and its lock also guards the state
   * check in the other operations.
   */
  protected final BlockingOperation iReadOperation;

  protected final BlockingOperation iWriteOperation;

  protected final BlockingOperation iCloseOperation;

  protected final BlockingOperation iSetValueOperation;

  /**
   * Creates the native peer through the session before the URI is recorded. If createConnection
   * throws, the registry never hears of this URI.
   */
  protected ConnectionEndPoint( final ConnectionSession aSession,
                                final URI aUri,
                                final int aMode )
  throws IOException {
    // Registers for finalization first; registeredFinalize later closes and disposes the native
    // peer if a handle was set.
    ObjectExtensions.registerForFinalization( this );
    iSession = aSession;
    iMode = aMode;

    this.iState = INITIAL;

    iReadOperation = new BlockingOperation();
    iWriteOperation = new BlockingOperation();
    iCloseOperation = new BlockingOperation();
    iSetValueOperation = new BlockingOperation();

    iNativePeerHandle = aSession.createConnection( this, aUri );

    // A push-registered URI counts as open from here until close.
    iURI = aUri.toString();
    ConnectionRegistry registry = MIDletSuiteAMS.getConnectionRegistry();
    if ( registry != null ) {
      registry.connectionOpened( iURI );
    }
  }

  /**
   * Only one open is allowed. State moves from INITIAL to OPEN before the native call, so any
   * second call throws, even after a failed first call that left the state at ERROR.
   */
  public void open() throws IOException {
    if ( iState != INITIAL ) {
      throw new IOException( "Bad state current: " + iState );
    }
    iState = OPEN;

    synchronized ( iCloseOperation ) {
      iStatus = this._open( iNativePeerHandle );
      // Status 1 is immediate success. Integer.MAX_VALUE means pending: the thread waits for
      // actionCompleteCallback, a result of 0 is success, and any other result falls through to
      // the default case. For example, a pending open whose result is -3 sets ERROR and throws
      // InterruptedIOException. checkError throws only for negative codes.
      switch ( iStatus ) {
        case 1: {
          return;
        }
        // Native open is still in progress; wait for its completion callback
        case Integer.MAX_VALUE: {
          iCloseOperation.waitForCompletion();
          iStatus = iCloseOperation.getResult();
          if ( iStatus == 0 ) {
            return;
          }
        }
        default: {
          iState = ERROR;
          checkError( iStatus );
        }
      }
    }
  }

  private native int _open( final int aHandle );

  /**
   * A second close returns at once. The registry is told before the native close, and a pending
   * close is waited out through actionCompleteCallback; its result is not passed to checkError.
   */
  public void close() throws IOException {
    synchronized ( iCloseOperation.getLock( ) ) {
      synchronized ( iCloseOperation ) {
        if ( this.iState == CLOSED )
          return;
        this.iState = CLOSED;
        ConnectionRegistry registry = MIDletSuiteAMS.getConnectionRegistry();
        if ( registry != null ) {
          registry.connectionClosed( iURI );
        }
        this.iStatus = this._close( this.iNativePeerHandle );
        if ( iStatus == Integer.MAX_VALUE ) {
          iCloseOperation.waitForCompletion();
        }
      }
    }
  }

  /**
   * A zero handle means no native peer. Any IOException from close is dropped so that _dispose
   * still runs on the handle.
   */
  public void registeredFinalize() {
    if ( this.iNativePeerHandle != 0 ) {
      try { this.close(); } catch ( IOException ignore ) {}
      this._dispose( this.iNativePeerHandle );
    }
  }

  private native int _close( int aHandle );

  protected final native void _dispose( final int aHandle );

  /**
   * Completes both open and close, since they share iCloseOperation.
   */
  private void actionCompleteCallback( final int aStatus ) {
    iCloseOperation.notifyCompleted( aStatus );
  }

  private void setValueCompleteCallback( final int aStatus ) {
     iSetValueOperation.notifyCompleted( aStatus );
  }

  /**
   * Protected, unlike the other callbacks, so a subclass can record extra data and then finish the
   * read, as DatagramConnectionEndPoint does.
   */
  protected void readCompleteCallback( final int aStatus ) {
     iReadOperation.notifyCompleted( aStatus );
  }

  private void writeCompleteCallback( final int aStatus ) {
     iWriteOperation.notifyCompleted( aStatus );
  }

  /**
   * Runs under iCloseOperation's lock, so it waits while close() holds that lock and then sees
   * CLOSED.
   */
  public final void ensureOpen() throws IOException {
    synchronized ( iCloseOperation.getLock( ) ) {
      if ( this.iState == CLOSED || this.iState == PENDING_CLOSED )
        throw new IOException( CLOSED_MSG );
    }
  }

  /**
   * iMode is a bit mask of Connector flags. With mode READ (1), checkMode(WRITE) gives 1 & 2 = 0
   * and throws, while READ_WRITE (3) passes both.
   */
  protected final void checkMode( final int aAction ) throws IOException {
    if ( ( iMode & aAction ) == 0 )
      throw new IOException( "Bad action for access mode" );
  }

  /**
   * The native call runs under the close lock, so the handle cannot be closed between ensureOpen
   * and the call. The error check runs after the lock is released, and negative results throw.
   */
  public final int getIntValue( final int aValueID ) throws IOException {
    int result = 0;
    synchronized ( iCloseOperation.getLock( ) ) {
      ensureOpen();
      result = _getIntValue( this.iNativePeerHandle, aValueID );
    }
    checkError( result );

    return result;
  }

  private native int _getIntValue( final int aHandle, final int aValueID );

  /**
   * Holds the set-value lock and monitor for the whole call, so one setValue is in flight at a
   * time. A pending Integer.MAX_VALUE passes checkError because it is positive, and the call then
   * waits for setValueCompleteCallback. The final status is kept in iStatus and checked as well.
   */
  public final void setValue( final int aValueID, final int aValue )
  throws IOException {
    int status = 0;
    synchronized ( iSetValueOperation.getLock( ) ) {
      synchronized ( iSetValueOperation ) {

        synchronized ( iCloseOperation.getLock( ) ) {
          ensureOpen();
          status = this._setValue( this.iNativePeerHandle,
                                   aValueID,
                                   aValue );
        }
        checkError( status );

        if ( status == Integer.MAX_VALUE ) {
          iSetValueOperation.waitForCompletion();
          this.iStatus = iSetValueOperation.getResult();
          checkError( this.iStatus );
        }
      }
    }
  }
  private native int _setValue(
    final int aHandle,
    final int aValueID,
    final int aValue );

  public final String getAddress() throws IOException {
    String result = null;
    synchronized ( iCloseOperation.getLock( ) ) {
      ensureOpen();
      result = _getAddress( this.iNativePeerHandle, REMOTE_ADDRESS );
    }
    result = (String) NativeError.checkOOM( result );
    return result;
  }

  public final String getLocalAddress() throws IOException {
    String result = null;
    synchronized ( iCloseOperation.getLock( ) ) {
      ensureOpen();
      result = _getAddress( this.iNativePeerHandle, LOCAL_ADDRESS );
    }
    result = (String) NativeError.checkOOM( result );
    return result;
  }

  private native String _getAddress( final int aHandle, final int aType );

  /**
   * Value ids 100 and 101 select the remote and local port in _getIntValue.
   */
  public final int getPort() throws IOException {
     return getIntValue( GET_REMOTE_PORT );
  }

  public final int getLocalPort() throws IOException {
     return getIntValue( GET_LOCAL_PORT );
  }

  /**
   * Non-negative codes, including byte counts and the pending marker Integer.MAX_VALUE, come back
   * unchanged so callers can use the result inline. -3 becomes InterruptedIOException, and other
   * negatives go to NativeError.checkIO.
   */
  public int checkError( final int aError )
  throws IOException {
    if ( aError < 0 ) {
      if ( aError == -3 ) {
        throw new InterruptedIOException( );
      }
      NativeError.checkIO( aError );
    }

    return aError;
  }
}
