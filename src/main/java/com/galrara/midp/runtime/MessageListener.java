package com.galrara.midp.runtime;

/**
 * Receives the messages of a subscription made through MIDletSuiteAMS.subscribe.
 */
public interface MessageListener {
    void message(String aCategory, String aSubject, int aType, byte[] aMessage);
}
