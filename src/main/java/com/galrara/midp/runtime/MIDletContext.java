package com.galrara.midp.runtime;

import javax.microedition.midlet.MIDlet;

/**
 * This public interface defines a set of methods that define the basic services
 * that an application management system must provide to the MIDlet execution
 * envirnoment. It provides the Executor with the ability to get an application
 * property, check for permissions and other services.
 */
public interface MIDletContext
    {
    
    /**
     * This method is used to check what permission a Security Domain has for the requested
     * operation.
     * 
     * @param aPermission      permission string
     * @return                 permission level 
     */
    int checkPermission(String aPermission);

    /**
     * This method is used to get the value of a property from the appropriate
     * domian attributes in the jad of the current running MIDlet.
     * 
     * @param aKey      key whose value is requested
     * @return          key's value
     */
    String getAppProperty(String aKey);

    /**
     * This method is used to notify that a MIDlet has been destroyed.
     *
     * @param aMidlet The MIDlet that has been destroyed.
     */
    void midletDestroyed(MIDlet aMidlet);

    /**
     * This method is used to notify that a MIDlet has been paused.
     * 
     * @param aMidlet The MIDlet that has been paused.
     */
    void midletPaused(MIDlet aMidlet);

    /**
     * This method is used to communicate when a MIDlet has requested that
     * it should be resumed.
     *
     * @param aMidlet The MIDlet requesting to be resumed.
     */
    void midletResumeRequest(MIDlet aMidlet);

    /**
     * This method is used to launch a native application from another current
     * running Java application. It passes the communications to the AMS in
     * order to determine whether the BootLoader should be called.
     * 
     * @param aUrl	  the URL of the application that has to be launched.
     * @return        true if other application launched, false otherwise
     */
    boolean platformRequest(String aUrl);

    }
