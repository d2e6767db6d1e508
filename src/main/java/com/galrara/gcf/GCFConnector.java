/*
 * Opens GCF connections by URI. The scheme before the first ':' picks a ConnectionFactory, which
 * does the actual open; each factory is found once through GCFConnectionProtocolFinder and then
 * cached in sProtocolTable. The class also owns the shared "java-comms" event server whose handle
 * native sessions are created against.
 */
package com.galrara.gcf;

import com.galrara.epoc.events.MIDEventServer;
import com.galrara.midp.io.GCFConnectionProtocolFinder;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;

public final class GCFConnector {

  public static final int ANY_CONNECTION_TYPE = 0;
  public static final int INPUT_STREAM_CONNECTION_TYPE = 1;
  public static final int OUTPUT_STREAM_CONNECTION_TYPE = 2;

  private static MIDEventServer sEventServer;
  private static Hashtable sProtocolTable = new Hashtable();

  static {
      // If the event server cannot be created the error is only printed. sEventServer stays null,
      // and getServerHandle then throws NullPointerException.
      try {
          sEventServer = new MIDEventServer( "java-comms" );
      } catch( Throwable e ) {
          System.out.println( "GCF initialization failed!" );
          e.printStackTrace( );
      }
  }

  public static int getServerHandle( ) {
    return sEventServer.getHandle( );
  }

  static public Connection open( final String aName,
                                 final int aMode,
                                 final boolean aTimeouts,
                                 final int aRequiredConnectionType )
  throws IOException {
    if ( aName == null ) {
      throw new IllegalArgumentException( "Null URI" );
    }

    int index = aName.indexOf( ':' );
    if ( index == -1 ) {
       throw new IllegalArgumentException( "Invalid URI: " + aName );
    }

    switch ( aMode ) {
      case Connector.READ:
      case Connector.WRITE:
      case Connector.READ_WRITE: {
        try {
          final String protocol = aName.substring( 0, index );
          ConnectionFactory factory = (ConnectionFactory)sProtocolTable.get( protocol );
          if ( factory == null ) {
              factory = (ConnectionFactory)GCFConnectionProtocolFinder.getConnectionProtocol( protocol );
              if ( factory == null ) {
                  throw new ConnectionNotFoundException( "unsupported protocol" );
              }
              sProtocolTable.put( protocol, factory );
          }
          // Input and output stream requests get IllegalArgumentException unless the factory
          // reports the URI as a stream connection.
          if(( aRequiredConnectionType == INPUT_STREAM_CONNECTION_TYPE ) ||
             ( aRequiredConnectionType == OUTPUT_STREAM_CONNECTION_TYPE )) {
              if( !factory.isStreamConnection( new URI(aName))) {
                  throw new IllegalArgumentException();
              }
          }
          return factory.openConnection( aName, aMode, aTimeouts );
        } catch ( ClassCastException ex ) {
              throw new ConnectionNotFoundException( ex.toString( ) );
        }
      }
      default: {
        throw new IllegalArgumentException( "Invalid mode: " + Integer.toString( aMode ) );
      }
    }
  }
}
