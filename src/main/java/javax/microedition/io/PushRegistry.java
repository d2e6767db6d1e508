package javax.microedition.io;

import com.galrara.midp.runtime.ConnectionRegistry;
import com.galrara.midp.runtime.MIDletSuiteAMS;

import java.io.IOException;

/**
 * Registers and retrieves push connection and alarm associations of MIDlets.
 * All calls are forwarded to the connection registry of the MIDlet suite AMS.
 */
public class PushRegistry
{
	/** Our connection registry */
	private static final ConnectionRegistry sRegistry = MIDletSuiteAMS.getConnectionRegistry(); 
	
	/**
	 * Default constructor. This is declared private because the class only
	 * has static members.
	 */
	private PushRegistry()
	{
	} // end PushRegistry

	/**
	 * Retrieves the filter for the connection that was registered with
	 * registerConnection.
	 * 
	 * @param aURI Connection that requires a filter string
	 * @return String containing the filter for the connection,
	 * or null if one is not registered.
	 */
	public static String getFilter(String aURI)
	{
		// The registry is looked up once, when this class is initialised, and every method here
		// forwards to that same instance without checking arguments.
		return sRegistry.getFilter(aURI);
	} // end getFilter

	/**
	 * Retrieves the class name of the MIDlet that was registered for this
	 * connection.
	 * 
	 * @param aURI Connection identifier string
	 * @return String name of the MIDlet class that was registered for the URI,
	 * or null if one is not registered.
	 */
	public static String getMIDlet(String aURI)
	{
		return sRegistry.getMIDlet(aURI);
	} // end getMIDlet

	/**
	 * Lists the registered connection names.
	 * 
	 * @param aAvailable - if true return only connections with input
	 * available, else return all registered connections.
	 * @return An array of connection identifier strings.
	 */
	public static String[] listConnections(boolean aAvailable)
	{
		// The array comes straight from the registry, and its contents depend on aAvailable.
		return sRegistry.listConnections(aAvailable);
	} // end listConnections

	/**
	 * Registers a MIDlet, by its class name, to be started at or after a
	 * certain time.
	 * 
	 * @param aMIDletClassName The class name of the MIDlet.
	 * @param aTime Time in future to start the MIDlet in the number of
	 * milliseconds since 12:00 January 1, 1970 UTC (GMT)
	 * @return The previously scheduled time or 0 if none was previously 
	 * scheduled
	 * @throws ClassNotFoundException If the MIDlet class name does not exist.
	 * @throws ConnectionNotFoundException If alarms cannot be registered
	 */
	public static long registerAlarm(String aMIDletClassName, long aTime)
		throws ClassNotFoundException, ConnectionNotFoundException
	{
		// Neither the class name nor aTime is checked here. The return value is the registry's
		// previous alarm time, which is 0 when none was set.
		return sRegistry.registerAlarm(aMIDletClassName, aTime);
	} // end registerAlarm

	/**
	 * Registers the identity of the MIDlet to launch and configuration
	 * information for an inbound connection.
	 * 
	 * @param aConnection Connection identifying the destination of the inbound 
	 * connection.
	 * @param aMIDletClassName The class name string of the MIDlet to launch.
	 * @param aFilter - Filter used to restrict which senders may launch
	 * the MIDlet.
	 * @exception ClassNotFoundException MIDlet name could not be found
	 * @exception IOException Connection could not be registered
	 */
	public static void registerConnection(String aConnection, String aMIDletClassName, String aFilter)
		throws ClassNotFoundException, IOException
	{
		// Argument checks and both declared exceptions come from the registry and pass through
		// unchanged.
		sRegistry.registerConnection(aConnection, aMIDletClassName, aFilter);
	} // end registerConnection

	/**
	 * Unregister the MIDlet registered for this connection.
	 * @param aConnection Connection identifier
	 * @return <code>true</code> if the connection was unregistered,
	 * else <code>false</code>.
	 */
	public static boolean unregisterConnection(String aConnection)
	{
		// The registry's boolean result is returned as is.
		return sRegistry.unregisterConnection(aConnection);
	} // end unregisterConnection

} // end PushRegistry
