package com.galrara.midp.runtime;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class MIDletExecutor
    implements
        MIDletContext
    {

    ////////////////////////////////////////
    //
    // MIDlet execution
    //
    ////////////////////////////////////////

    public static MIDletInstance getCurrentMIDlet()
        {
        // The MIDlet thread group is checked first. Infrastructure threads carry their own current
        // MIDlet.
        Thread t = Thread.currentThread();

        com.galrara.lcdjava.lang.ThreadGroup tg = com.galrara.lcdjava.lang.ThreadExtensions.getThreadGroup(t);

        if (tg instanceof MIDletThreadGroup)
            {
            return ((MIDletThreadGroup)tg).iMidletInstance;
            }

        // Not MIDlet thread group then find out if it is run by the MIDletExecutor
        if (t instanceof MIDletInfrastructureThread)
        {
            return ((MIDletInfrastructureThread)t).getCurrentMIDlet();
        }

        // On the main thread the scheduler tracks the current MIDlet
        if (t == MIDletSuiteAMS.mainThread)
        {
            return ((MIDletExecutor)MIDletSuiteAMS.getMIDletContext()).iScheduler.getMainThreadMIDlet();
        }

        // MIDlet is not running, give back null
        return null;
        }

    ////////////////////////////////////////
    //
    // Secruity
    //
    ////////////////////////////////////////

    /**
     * Throws a SecurityException unless the current MIDlet is being
     * constructed and the supplied class name is its main class.
     *
     */
    public static void midletConstructorHook(String aClassName)
        {
        MIDletInstance midlet = getCurrentMIDlet();

        // State 2 is set only by the constructor thread. Constructing a MIDlet subclass is
        // therefore allowed only there, and only for the main class.
        if (midlet != null
            && midlet.iState == 2
            && aClassName.equals(midlet.iClassName)
            )
            {
            return;
            }

        throw new SecurityException();
        }

    /**
     * This method is used to check what permission a Security Domain has for the requested
     * operation.
     * 
     * @param aPermission      permission string
     * @return                 permission level 
     */
    public int checkPermission(String aPermission)
        {
        return Security.checkPermission(aPermission);
        }

    ////////////////////////////////////////
    //
    // Attributes
    //
    ////////////////////////////////////////

    /**
     * This method is used to get the value of a property from the appropriate
     * domian attributes in the jad of the current running MIDlet.
     * 
     * @param aKey      key whose value is requested
     * @return          key's value
     */
    public String getAppProperty(String aKey)
        {
        if (aKey == null)
            {
            // The NullPointerException is explicit so a null key fails here, not inside the
            // Hashtable.
            throw new NullPointerException();
            }

        return (String)iProperties.get(aKey);
        }

    ////////////////////////////////////////
    //
    // Life-cycle management
    //
    ////////////////////////////////////////

    /**
     * This method is used by the Executor to handle the cleanup process for
     * a MIDlet.
     * 
     * @param aMidlet    the MIDlet being destroyed.
     */
    public void midletDestroyed(MIDlet aMidlet)
        {
        MIDletInstance mIdlet;

        // The map lock is released before the instance lock is taken, so neither lock is held
        // while waiting on the other.
        synchronized (iMidletMap)
            {
            mIdlet = (MIDletInstance)iMidletMap.remove(aMidlet);
            }

        if (mIdlet == null)
            {
            // A MIDlet that notifies destruction during construction is not in the map yet,
            // because it is added only after newInstance returns.
            mIdlet = getCurrentMIDlet();
            }

        if (mIdlet == null)
            {
            return;
            }

        synchronized (mIdlet)
            {
            // Repeated destroy notifications are ignored once the state is 6.
            if (mIdlet.iState != 6)
                {
                mIdlet.iState = 6;
                mIdlet.iTimestamp = LogicalTimestamp.timestamp();

                iScheduler.stopMIDlet(mIdlet);
                iAMS.midletDestroyed(mIdlet);
                }
            }
        }

    /**
     * This method is used to instruct the AMS that a MIDlet was rejected during
     * the construction phase.
     * 
     * @param mIdlet    MIDlet instance that was rejected.
     * @param mObject   the object constructed from the MIDlet class.
     */
    protected void invalidMIDletClass(MIDletInstance mIdlet, Object mObject)
        {
        // Rejected as a construction that threw is: reported, destroyed, and the AMS told.
        midletExceptionThrown(mIdlet, new ClassCastException(mIdlet.iClassName + " is not a MIDlet"));
        }

    public void midletPaused(MIDlet aMidlet)
        {
        MIDletInstance mIdlet;

        synchronized (iMidletMap)
            {
            mIdlet = (MIDletInstance)iMidletMap.get(aMidlet);
            }

        if (mIdlet == null)
            {
            return;
            }

        synchronized (mIdlet)
            {
            // Only a started MIDlet (3) moves to paused (4). Other states ignore the call.
            if (mIdlet.iState == 3)
                {
                mIdlet.iState = 4;
                iScheduler.pauseMIDlet(mIdlet);
                }
            }
        }

    /**
     * This method is used to communicate when a MIDlet has requested that
     * it should be resumed.
     *
     */
    public void midletResumeRequest(MIDlet aMidlet)
        {
        MIDletInstance mIdlet;

        synchronized (iMidletMap)
            {
            mIdlet = (MIDletInstance)iMidletMap.get(aMidlet);
            }

        if (mIdlet == null)
            {
            return;
            }

        synchronized (mIdlet)
            {
            // A resume request is accepted while paused or already pending. Every other state
            // ignores it.
            if ((mIdlet.iState == 4)
                || (mIdlet.iState == 5)
                )
                {
                mIdlet.iState = 5;
                iScheduler.scheduleMIDlet(mIdlet);
                }
            }
        }

    ////////////////////////////////////////
    //
    // Services
    //
    ////////////////////////////////////////

    /**
     * This method is used to launch a native application from another current
     * running Java application. It passes the communications to the AMS in
     * order to determine whether the BootLoader should be called.
     * 
     * @param aURI    the URL of the application that has to be launched.
     * @return        true if other application launched, false otherwise
     */
    public boolean platformRequest(String aURI)
        {
        // the request carries the class name of the calling MIDlet
        String className = new String (MIDLET_NAME_FOR_PLATFORM_REQ + getCurrentMIDlet().getClassName());

        // Requires a current MIDlet. For main class Game the request carries "midlet:Game".
        return iAMS.platformRequest(getCurrentMIDlet().iId,
                                    aURI,
                                    className
                                    );
        }

    /**
     * Invokes the toolkit's destroy handling for the MIDlet of the event and
     * detaches the MIDlet from its thread group.
     * 
     * @param e   the destroyed event.
     */
    public void destroyed(MIDletEvent e)
        {
        MIDletInstance mIdlet = e.getMIDlet();
        try
            {
            ToolkitInvoker.getToolkitInvoker().invokeDestroy(mIdlet);
            }
        catch(Throwable thrown)
            {
            // ignored
            }

        // Afterwards, threads in this group no longer resolve to the MIDlet.
        mIdlet.iThreadGroup.iMidletInstance = null;
        }

    /**
     * This method is used by the Executor to notify when an exception has been
     * thrown.
     * 
     * @param e  the event carrying the exception that was thrown.
     */
    public void exceptionThrown(MIDletEvent e)
        {
        e.getMIDlet();
        e.getExceptionThrown().printStackTrace();
        }    

    void destroyMIDlet(MIDletInstance aInstance)
        {
        boolean destroyed;
        synchronized (iMidletMap)
            {
            iMidletMap.remove(aInstance.iMidlet);
            }

        try
            {
            // Code running inside destroyApp sees this instance as the current MIDlet.
            setCurrent(aInstance);
            aInstance.iInvoker.invokeDestroyApp(aInstance.iMidlet, true);
            // Cleared only if destroyApp returns normally.
            aInstance.iMidlet = null;
            }
        catch(Throwable thrown)
            {
            thrown.printStackTrace();
            }
        finally
            {
            // The MIDlet counts as destroyed even when destroyApp throws. A MIDlet that called
            // notifyDestroyed from destroyApp has been reported already.
            destroyed = aInstance.iState == 6;
            aInstance.iState = 6;
            setCurrent(null);
            }

        if (!destroyed)
            {
            iScheduler.stopMIDlet(aInstance);
            iAMS.midletDestroyed(aInstance);
            }
        }

    void pauseMIDlet(MIDletInstance aInstance)
        {
        try
            {
            // The state is set before pauseApp runs. An exception then finds state 4, and
            // midletExceptionThrown destroys the MIDlet.
            aInstance.iState = 4;
            setCurrent(aInstance);
            aInstance.iInvoker.invokePauseApp(aInstance.iMidlet);
            iScheduler.pauseMIDlet(aInstance);
            }
        catch(Throwable thrown)
            {
            midletExceptionThrown(aInstance, thrown);
            }
        finally
            {
            setCurrent(null);
            }
        }

    void resumeMIDlet(MIDletInstance aInstance)
        {
        aInstance.iState = 5;
        // Each resume gets a later timestamp than any earlier transition.
        aInstance.iTimestamp = LogicalTimestamp.timestamp();

        iScheduler.scheduleMIDlet(aInstance);
        }

    void startMIDlet(MIDletInstance aInstance)
        {
        String name = aInstance.iName;

        // For a MIDlet named Game the group is "Game-MIDletThreadGroup".
        aInstance.iThreadGroup =
            new MIDletThreadGroup(iMidletThreadGroupRoot,
                                  name.concat(MIDLET_THREAD_GROUP_NAME_SUFFIX),
                                  this,
                                  aInstance
                                  );

        // Construction runs on its own thread, so startMIDlet returns before the MIDlet exists.
        new MIDletConstructorThread(this,
                                    iInfrastructureThreadGroup,
                                    name.concat(MIDLET_CONSTRUCTOR_THREAD_NAME_SUFFIX),
                                    aInstance
                                    ).start();
        }

    void midletExceptionThrown(MIDletInstance aInstance, Throwable aThrowable)
        {
        iAMS.midletExceptionThrown(aInstance, aThrowable);

        // A MIDlet reported destroyed already is not destroyed again.
        if (aInstance.iState == 6)
            {
            return;
            }

        // States 3, 4 and 5 mean construction succeeded and destroyApp must run. State 7 is then
        // replaced by 6 in destroyMIDlet.
        if (aInstance.iState == 3
            || aInstance.iState == 4
            || aInstance.iState == 5)
            {
            // the midlet has already been started
            aInstance.iState = 7;
            // destroyMIDlet also reports the destruction to the scheduler and the AMS.
            destroyMIDlet(aInstance);
            }
        else
            {
            // The MIDlet was rejected during construction (remove from map)..
            aInstance.iState = 7;

            synchronized (iMidletMap)
                {
                iMidletMap.remove(aInstance);
                }

            // ..and destroy it
            iAMS.midletDestroyed(aInstance);
            }
        }

    void midletStarted(MIDletInstance aInstance)
        {
        aInstance.iState = 3;
        iAMS.midletStarted(aInstance);
        }

    ////////////////////////////////////////
    //
    // Implementation
    //
    ////////////////////////////////////////

    MIDletExecutor(MIDletSuiteAMS aAMS,
                   com.galrara.lcdjava.lang.ThreadGroup aInfrastructureThreadGroup,
                   Hashtable aProperties
                   )
        {
        iAMS = aAMS;
        iInfrastructureThreadGroup = aInfrastructureThreadGroup;
        iProperties = aProperties;
        iMidletThreadGroupRoot = new com.galrara.lcdjava.lang.ThreadGroup(MIDLET_THREAD_GROUP_ROOT_NAME);
        // The scheduler thread is running as soon as the executor exists.
        iScheduler = new MIDletScheduler(aInfrastructureThreadGroup);
        iScheduler.start();
        iMidletMap = new Hashtable();
        }

    protected void setCurrent(MIDletInstance aMIDletInstance)
        {
        Thread t = Thread.currentThread();
        com.galrara.lcdjava.lang.ThreadGroup tg = com.galrara.lcdjava.lang.ThreadExtensions.getThreadGroup(t);

        // Threads in a MIDlet group take their MIDlet from the group, so there is nothing to
        // record.
        if (tg instanceof MIDletThreadGroup)
            {
            return;
            }

        if (t instanceof MIDletInfrastructureThread)
            {
            ((MIDletInfrastructureThread)t).setCurrentMIDlet(aMIDletInstance);
            }

        else if (t.equals(MIDletSuiteAMS.mainThread))
            {
            // On the main thread the scheduler tracks the current MIDlet.
            iScheduler.setCurrentMIDlet(aMIDletInstance);
            }

        else if (aMIDletInstance != null)
            {
            // Any other thread may only clear the current MIDlet, never set one.
            throw new RuntimeException("MIDletExecutor.setCurrent: Internal Error");
            }
        }

    private static class MIDletConstructorThread
        extends MIDletInfrastructureThread
        {
        MIDletConstructorThread(MIDletExecutor aExecutor,
                                com.galrara.lcdjava.lang.ThreadGroup aThreadGroup,
                                String aThreadName,
                                MIDletInstance aMIDletInstance
                                )
            {
            super(aThreadGroup, aThreadName);

            iExecutor = aExecutor;
            iMIDletInstance = aMIDletInstance;
            }

        public void run()
            {
            // Restored in finally so this thread never stays in the MIDlet's group.
            com.galrara.lcdjava.lang.ThreadGroup savedGroup = com.galrara.lcdjava.lang.ThreadExtensions.getThreadGroup(this);

            try
                {
                // Set before the class loads so midletConstructorHook accepts the constructor
                // call.
                iMIDletInstance.iState = 2;

                // Entering a MIDlet context
                setCurrentMIDlet(iMIDletInstance);

                // The MIDlet constructor runs inside the MIDlet's own thread group.
                com.galrara.lcdjava.lang.ThreadExtensions.setThreadGroup(this, iMIDletInstance.getThreadGroup());

                iMIDletInstance.iMidletClass = Class.forName(iMIDletInstance.iClassName);

                Object midlet = iMIDletInstance.iMidletClass.newInstance();

                if (midlet instanceof MIDlet)
                    {
                    iMIDletInstance.iMidlet = (MIDlet)midlet;
                    iMIDletInstance.iInvoker = MIDletInvoker.getMIDletInvoker();
                    synchronized (iMIDletInstance)
                        {
                        // A MIDlet that called notifyDestroyed in its constructor is not started.
                        if (iMIDletInstance.iState == 6)
                            {
                            return;
                            }
                        iMIDletInstance.iState = 5;
                        }
                    // The instance is registered only after successful construction, which is why
                    // callbacks during construction miss the map.
                    iExecutor.iMidletMap.put(midlet, iMIDletInstance);
                    iExecutor.iScheduler.scheduleMIDlet(iMIDletInstance);
                    }
                else
                    {
                    // process invalid MIDlet type.
                    iExecutor.invalidMIDletClass(iMIDletInstance, midlet);
                    }
                }
            catch(Throwable thrown)
                {
                iExecutor.midletExceptionThrown(iMIDletInstance, thrown);
                // The failure is reported first, and then this thread terminates with it.
                throw new RuntimeException(thrown.toString());
                }
            finally
                {
                com.galrara.lcdjava.lang.ThreadExtensions.setThreadGroup(this, savedGroup);
                setCurrentMIDlet(null);
                }
            }

        private MIDletInstance iMIDletInstance;
        private final MIDletExecutor iExecutor;
        }

    private static final String MIDLET_CONSTRUCTOR_THREAD_NAME_SUFFIX = "-MIDletConstructorThread";
    private static final String MIDLET_THREAD_GROUP_NAME_SUFFIX = "-MIDletThreadGroup";
    private static final String MIDLET_THREAD_GROUP_ROOT_NAME = "MIDletThreadGroupRoot";
    private static final String MIDLET_NAME_FOR_PLATFORM_REQ = "midlet:";

    private com.galrara.lcdjava.lang.ThreadGroup iInfrastructureThreadGroup;
    private com.galrara.lcdjava.lang.ThreadGroup iMidletThreadGroupRoot;

    private MIDletScheduler iScheduler;
    private Hashtable iMidletMap;
    private MIDletSuiteAMS iAMS;
    private String iMidletHome;
    private Hashtable iProperties;
    }
