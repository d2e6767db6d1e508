package com.galrara.midp.io;

import javax.microedition.io.ConnectionNotFoundException;

public final class GCFConnectionProtocolFinder
{
    
    /** The root package name for protocols */
    private static final String CLASS_ROOT = "com.galrara.midp.io.protocol.";
    
    /** The class name suffix for protocol factories */
    private static final String PROTOCOL_FACTORY_CLASS_NAME = ".Protocol";
    
    /**
     * Get the protocol object, if capable, for the name given.
     * @param aProtocol the protocol name
     * @return an Object that is a Symbian Connection factory
     * @throws ConnectionNotFoundException whenever it fails to get protocol or
     *            protocol is not supported
     */
    public static Object getConnectionProtocol(String aProtocol)
    throws ConnectionNotFoundException
    {
        Class protocolClass = null;
        StringBuffer buf = new StringBuffer(60);
        
        // For "http" this builds com.galrara.midp.io.protocol.http.Protocol. A null name becomes
        // "null".
        buf.append(CLASS_ROOT);
        buf.append(aProtocol);
        buf.append(PROTOCOL_FACTORY_CLASS_NAME);
        try
        {
            // Construct a protocol class name
            protocolClass = Class.forName(buf.toString());
            // Needs a public no-argument constructor. Each call creates a new instance.
            return protocolClass.newInstance();
        }
        // catch all the exceptions, to convert them into
        // ConnectionNotFoundException of MIDP specification
        catch(Exception ex)
        {
            // Any Exception, such as a missing class or failed instantiation, becomes
            // ConnectionNotFoundException. Errors still propagate.
            throw new ConnectionNotFoundException(ex.toString());
        }
    }
}
