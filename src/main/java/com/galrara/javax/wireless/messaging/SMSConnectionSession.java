package com.galrara.javax.wireless.messaging;

import com.galrara.gcf.ConnectionSessionBase;
import com.galrara.util.BlockingOperation;
import com.galrara.util.NativeError;

/**
 * Connection session for MessageConnection endpoints.
 */
public final class SMSConnectionSession extends ConnectionSessionBase
{

    /**
     * Single instance of this class.
     */
    private static SMSConnectionSession sSMSConnectionSession = null;


    /**
     * Allows synchronous type communication with native counterpart.
     */
    private BlockingOperation iServiceCentreOperation = new BlockingOperation();


    /**
     * Service centre number.  Set by the native callback.
     */
    private String iServiceCentreNum;


    /**
     * Constructor.  Only called internally.
     */
    private SMSConnectionSession()
    {
    }


    /**
     * Get session.
     */
    public static synchronized SMSConnectionSession getSession()
    {
        if (null == sSMSConnectionSession)
        {
            sSMSConnectionSession = new SMSConnectionSession();
        }

        return sSMSConnectionSession;
    }


    /**
     * Retrieve the service centre number.
     *
     * @return Number of the service centre.
     */
    public String getServiceCentreNum()
    {
        // The outer lock allows only one request at a time, so the callback's number and status
        // belong to this caller.
        synchronized (iServiceCentreOperation.getLock())
        {
            synchronized (iServiceCentreOperation)
            {
                // The native side answers through serviceCentreNumCallback, which sets both the
                // number and the status.
                _getServiceCentreNum(iNativeSessionHandle);
                iServiceCentreOperation.waitForCompletion();
            }

            // A negative status throws here, before any number is returned.
            NativeError.check(iServiceCentreOperation.getResult());

            // The number is read while the outer lock is still held, so a later request cannot
            // overwrite it first.
            return iServiceCentreNum;
        }
    }


    private native void _getServiceCentreNum(int aNativeSessionHandle);


    /**
     * Called from native to return the service centre's number.
     *
     * @param aStatus  Status of request.
     * @param aSmsc  Service centre number.
     */
    private void serviceCentreNumCallback(int aStatus, String aSmsc)
    {
        // The number is stored before the notify, so the waiting caller sees it once it wakes.
        iServiceCentreNum = aSmsc;
        iServiceCentreOperation.notifyCompleted(aStatus);
    }


    protected native int _createPeer(int aCommsServerHandle, int aMidletSuiteId, int aMidletSuiteIncarnation);
}
