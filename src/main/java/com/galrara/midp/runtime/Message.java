package com.galrara.midp.runtime;

/**
 * A message delivered to a subscription of this suite.
 */
final class Message {
    int iSubscriptionId;
    int iType;
    byte[] iMessage;

    Message(int aSubscriptionId, int aType, byte[] aMessage) {
        iSubscriptionId = aSubscriptionId;
        iType = aType;
        iMessage = aMessage;
    }
}
