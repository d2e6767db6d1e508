package javax.microedition.io;

import com.galrara.gcf.GCFConnector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Entry point to the Generic Connection Framework. A Connection object is
 * created by supplying a URL-style connection string to this class.
 * 
 * <h2>Example</h2>
 * <pre>
 * StreamConnection c = null;
 * InputStream s;
 * 
 * try
 * {
 *   c = (StreamConnection)Connector.open("socket://host.example:81");
 *   s = c.openInputStream();
 *     
 *   // set up read buffer 
 *   byte[] data= new byte[MAX];
 *   int length = 0;
 *     
 *   // read the characters
 *   while ( (length = s.read(data)) != -1 )
 *     { // do something with them 
 *     }
 *   // end while
 * } 
 * catch (IOException e)
 * {
 *   System.out.println(e.toString());
 * } // end try
 * finally
 * {
 *   if (c != null) 
 *   {
 *     try 
 *     {
 *       c.close();
 *     }
 *     catch (IOException e) {}
 *   }
 * } // end try-catch-finally
 * </pre>
 */
public class Connector
{
	/**
	 * Default constructor. This is declared private because the class only
	 * has static members.
	 */
	private Connector()
	{
	} // end Connector

	/**
	 * A read access mode constant. The URL passed in should be able to be
	 * opened for reading.
	 */
	public static final int READ = 1;
			
	/**
	 * A write access mode constant. The URL passed in should be able to be
	 * opened for writing.
	 */
	public static final int WRITE = 2;

	/**
	 * A read-write access mode constant. The URL passed in should be able to be
	 * opened for reading, writing or both.
	 */
	public static final int READ_WRITE = READ | WRITE;
	
	/**
	 * Create and open a Connection with the specified action intent mode. 
	 * aMode is READ_WRITE.
	 * This calls #open(String, int, boolean)
	 * with aMode set to READ_WRITE and aTimeouts set to false.
	 * 
	 * @param aUrl - the requested Connection type and associated target
	 * information 
	 * @return a new instance of Connection that satisfies the requested type 
	 * and/or target. 
	 * @throws IOException - if the URL contains an unknown protocol or no 
	 * protocol handler returned a instance of Connection.
	 * @throws IllegalArgumentException - if one or more parameters is invalid. 
	 * For example incorrect URL syntax will cause this to be thrown.
	 * @throws ConnectionNotFoundException - if the target cannot be found. 
	 * For example a bad file / server name.
	 */
	public static Connection open(String aUrl) throws IOException
	{
		// The one-argument form asks for both read and write access. Protocols that cannot do both
		// are left to report that from the three-argument open.
		return open(aUrl, READ_WRITE);
	} // end open
	
	/**
	 * Create and open a Connection specifying the URL string and mode. The
	 * name string handed to this routine has the following syntax:
	 * <pre>
	 * <protocol-identifier>:[//<target>[;<parameters>]]
	 * </pre>
	 * where <tt>&lt;protocol-identifier&gt;</tt> is a string that identifies the required 
	 * connection protocol, <tt>&lt;target&gt;</tt> is highly protocol dependent 
	 * and typically takes the form of a network host and port address, a file 
	 * path, and so forth. The <tt>&lt;parameters&gt;</tt> are extra 
	 * name-value pairs that are attached to the target that are used to 
	 * control the connection.  For example:
	 * <pre>
	 * e.g. socket://host.example:81
	 *      file:///apps/MyApp
	 *      http://java.sun.com
	 * </pre>
	 * This call will default the aTimeouts parameter to false, meaning do not
	 * throw timeout exceptions.
	 * 
	 * @param aUrl - the requested Connection type and associated target
	 * information 
	 * @param aMode - the access mode a combination of READ, WRITE or READ_WRITE
	 * @return a new instance of Connection that satisfies the requested type 
	 * and/or target. 
	 * @throws IOException - if the URL contains an unknown protocol or no 
	 * protocol handler returned a instance of Connection.
	 * @throws IllegalArgumentException - if one or more parameters is invalid. 
	 * For example incorrect URL syntax will cause this to be thrown.
	 * @throws ConnectionNotFoundException - if the target cannot be found. 
	 * For example a bad file / server name.
	 */
	public static Connection open(String aUrl, int aMode) throws IOException
	{
		// Timeouts are off by default, so reads and writes on the result block until they complete
		// or fail.
		return open(aUrl, aMode, false);
	} // end open
	
	/**
	 * Create and open a Connection. This is exactly the same as
	 * defined in {@linkplain Connector#open(String, int)} 
	 * with one addition parameter called aTimeouts. 
	 * This specifies whether the connection should throw
	 * InterruptedIOException on read and write operations if the duration of
	 * the operation exceeds the timeout set in the implementation. If the 
	 * timeouts are disabled, reads and writes will block indefinitely until
	 * the operation completes or until an unrecoverable IOException is thrown.   
	 * 
	 * @param aUrl - the target for the connection
	 * @param aMode - READ, WRITE or READ_WRITE
	 * @param aTimeouts - true to enable timeout exceptions
	 * @return the opened Connection
	 * @throws IOException - if the connection could not be opened
	 */
	public static Connection open(String aUrl, int aMode, boolean aTimeouts) throws IOException
	{
		// The final argument is 0 here, 1 from openDataInputStream and 2 from
		// openDataOutputStream. Each entry path passes its own value, so new entry points should
		// not reuse one of these by accident.
		return GCFConnector.open(aUrl, aMode, aTimeouts, GCFConnector.ANY_CONNECTION_TYPE);
	} // end open

	/**
	 * Create and open a connection input stream. This routine internally
	 * opens a Connection, takes its input stream and closes the Connection
	 * again, leaving the stream open.
	 * @param aUrl - url of the Connection to open and get an input stream from
	 * @return the DataInputStream from the Connection
	 * @throws IOException - if there was a problem with the open or openInputStream
	 */
	public static DataInputStream openDataInputStream(String aUrl) throws IOException
	{
		// The cast throws ClassCastException, not IOException, if the protocol returns a
		// Connection that is not an InputConnection. Only READ access is requested, so write-only
		// targets may be rejected at open.
		Connection con = GCFConnector.open(aUrl, READ, false, GCFConnector.INPUT_STREAM_CONNECTION_TYPE);
		// The stream must be taken before close, because a closed Connection no longer hands out
		// streams. Under the Generic Connection Framework, the streams already opened stay usable
		// after that close. The Connection is closed also when the cast or the stream fails.
		DataInputStream is;
		try
		{
			is = ((InputConnection)con).openDataInputStream();
		}
		finally
		{
			con.close();
		}
		// The caller owns the returned stream and must close it to release the underlying
		// resource.
		return is;
	} // end openDataInputStream
	
	/**
	 * Create and open a connection output stream. This routine internally
	 * opens a Connection, takes its output stream and closes the Connection
	 * again, leaving the stream open.
	 * @param aUrl - url of the Connection to open and get an output stream from
	 * @return the DataOutputStream from the Connection
	 * @throws IOException - if there was a problem with the open or openOutputStream
	 */
	public static DataOutputStream openDataOutputStream(String aUrl)
		throws IOException
	{
		// As with the input case, a non-OutputConnection result causes ClassCastException. Only
		// WRITE access is requested.
		Connection con = GCFConnector.open(aUrl, WRITE, false, GCFConnector.OUTPUT_STREAM_CONNECTION_TYPE);
		// The stream is taken before close, for the same reason as in openDataInputStream.
		DataOutputStream os;
		try
		{
			os = ((OutputConnection)con).openDataOutputStream();
		}
		finally
		{
			con.close();
		}
		// The caller owns the returned stream and must close it.
		return os;
	} // end openDataOutputStream

	/**
	 * Create and open a connection input stream. This calls
	 * #openDataInputStream(String) 
	 * 
	 * @param aUrl - url of the Connection to open and get an input stream from
	 * @return the InputStream from the Connection
	 * @throws IOException - if there was a problem with the open or openInputStream
	 */
	public static InputStream openInputStream(String aUrl) throws IOException
	{
		// The DataInputStream is returned under its InputStream type, so this opens with READ and
		// final argument 1, like openDataInputStream.
		return openDataInputStream(aUrl);
	} // end openInputStream
	
	/**
	 * Create and open a connection output stream. This calls
	 * #openDataOutputStream(String) 
	 * 
	 * @param aUrl - url of the Connection to open and get an output stream from
	 * @return the OutputStream from the Connection
	 * @throws IOException - if there was a problem with the open or openOutputStream
	 */
	public static OutputStream openOutputStream(String aUrl) throws IOException
	{
		// The DataOutputStream is returned under its OutputStream type, so this opens with WRITE
		// and final argument 2, like openDataOutputStream.
		return openDataOutputStream(aUrl);
	} // end openOutputStream
	
} // end Connector
