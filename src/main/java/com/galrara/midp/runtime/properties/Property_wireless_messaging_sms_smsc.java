package com.galrara.midp.runtime.properties;

import com.galrara.javax.wireless.messaging.SMSConnectionSession;
import com.galrara.midp.runtime.PropertyHandler;

/**
 * Retrieves the default SMS service centre number if any.
 */
public final class Property_wireless_messaging_sms_smsc implements PropertyHandler {

    /**
     * Asks the shared SMS session on every call; nothing is cached here.
     */
    public String getProperty() {
        SMSConnectionSession smsSession = SMSConnectionSession.getSession();
        // Returned as is, whatever the session gives.
        return smsSession.getServiceCentreNum();
    }
};
