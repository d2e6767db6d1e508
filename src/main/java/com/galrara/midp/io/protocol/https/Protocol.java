package com.galrara.midp.io.protocol.https;

import com.galrara.gcf.ProtocolBase;
import com.galrara.gcf.URI;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * The protocol class will provide "https" implementation for connector.
 * This will also provide implementation classes representing various connection
 * interfaces of "https" package.
 */
public final class Protocol extends ProtocolBase
{
    private static final String HTTP_PROTOCOL = "http";
    private static final String HTTP_PROTOCOL_CLASS = "com.galrara.midp.io.protocol.http.Protocol";

	private com.galrara.midp.io.protocol.http.Protocol iHttpProtocolFactory = null;

    /**
     * Constructs and initializes an instance of the https protocol factory.
     */
    public Protocol()
    {
        super("https", null);

        Class c = null;

        // If loading or instantiation fails, the exception is swallowed and the factory stays
        // null, so openConnection then throws NullPointerException.
        try {
            c = Class.forName(HTTP_PROTOCOL_CLASS);

            iHttpProtocolFactory = (com.galrara.midp.io.protocol.http.Protocol ) c.newInstance();
        } catch (InstantiationException ex) {
        } catch (ClassNotFoundException ex) {
        } catch (IllegalAccessException ex) {
        }
    }

    /**
     * @see ProtocolBase.openConnection
     */
    public Connection openConnection(URI aUri, int aMode, boolean aTimeouts)
        throws IOException
    {
        // Https connections use this factory's own http Protocol instance, whose native session is
        // created on the first https open.
        return iHttpProtocolFactory.openHttpsConnection( aUri, aMode , aTimeouts);
    }

	/**
	 * This method returns whether the connection is stream connection or not.
	 */
	public boolean isStreamConnection(URI aUri)
	{
		return true;
	}
}
