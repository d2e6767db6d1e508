/*
 * Thread that inspects an exception raised by another thread. If that thread belongs to a
 * MIDletThreadGroup whose MIDlet is not in state 6, native code decides from the exception's class
 * name and message whether to hand the exception to the group's uncaughtException.
 */
package com.galrara.midp.runtime;

public final class Destroyer
        extends Thread
//##############################################################################
{
    private Thread iTroubleMaker;
    private Throwable iException;

    Destroyer(
    //##############################################################################
            Thread aThread,
            Throwable aException)
    {
        iTroubleMaker = aThread;
        iException = aException;
    }

    public void run()
    //##############################################################################
    {
        // Any Throwable raised during this inspection is swallowed, so the thread always ends
        // quietly.
        try {
            com.galrara.lcdjava.lang.ThreadGroup threadGroup = com.galrara.lcdjava.lang.ThreadExtensions.getThreadGroup(iTroubleMaker);

            MIDletThreadGroup midletThreadGroup = null;
            // Threads outside a MIDlet thread group are ignored.
            if (!(threadGroup instanceof MIDletThreadGroup)) {
                return;
            } else {
                midletThreadGroup = (MIDletThreadGroup) threadGroup;
            }
            MIDletInstance midlet = midletThreadGroup.iMidletInstance;
            // Nothing to do if the MIDlet is already in state 6
            if (midlet.getState() == 6) {
                return;
            }

            String exceptionClassName = iException.getClass().getName();
            String exceptionMessage = iException.getMessage();
            if (_isUserRequestingDestruction(exceptionClassName, exceptionMessage)) {
                midletThreadGroup.uncaughtException(iTroubleMaker, iException);
            }
        } catch (Throwable throwable) {
        }
    }

    private native boolean _isUserRequestingDestruction(String aClassName, String aMessage);
}
