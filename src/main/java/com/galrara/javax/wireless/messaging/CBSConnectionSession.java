/*
 * Keeps one shared session object for message connections, building it lazily on the first call to
 * the static getter and returning that same object on every later call.
 */
package com.galrara.javax.wireless.messaging;

import com.galrara.gcf.ConnectionSessionBase;

/**
 * Connection session for MessageConnection endpoints.
 */
public final class CBSConnectionSession extends ConnectionSessionBase
{

    /**
     * Single instance of this class.
     */
    private static CBSConnectionSession sCBSConnectionSession = null;


    /**
     * Get session.
     */
    public static synchronized CBSConnectionSession getSession()
    {
        // The static synchronized lock makes racing first calls share one instance.
        if (null == sCBSConnectionSession)
        {
            sCBSConnectionSession = new CBSConnectionSession();
        }

        return sCBSConnectionSession;
    }

    protected native int _createPeer(int aCommsServerHandle, int aMidletSuiteId, int aMidletSuiteIncarnation);
}
