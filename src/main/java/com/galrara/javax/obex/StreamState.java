/*
 * Serialises stream phases on a single int state. begin waits while the state already equals the
 * requested phase, fails if the stream is closed, then enters the phase and wakes waiters. end
 * leaves the phase as OPEN on success or ERROR on failure, and beginWriting and endWriting apply
 * this to WRITING.
 */
package com.galrara.javax.obex;

import java.io.IOException;

public class StreamState
    extends State
{
    //========================================================================
    //                               PUBLIC METHODS
    //========================================================================

    public synchronized void begin(int aState) throws IOException
			    
    {
	// Waits only while the state equals the requested phase, so a second writer blocks until end
	// moves the state on; an interrupt is swallowed and the wait resumes.
	for(; iState == aState; )
	{
	    try
	    {
		wait();
	    }
	    catch(InterruptedException iex)
	    {
	    }
	}
	// Checked after the wait, so a close that happens during the wait still raises the exception.
	if(iState == States.CLOSED)
	    throw new IOException();
	iState = aState;
	notifyAll();
    }


    public synchronized void end(int aCurrentState, boolean aCompleted)
	throws IOException
    {
	// Acts only if the state is still the phase being ended, so a state changed in the meantime,
	// such as CLOSED, is kept.
	if(iState == aCurrentState)
	{
	    iState = aCompleted ? States.OPEN : States.ERROR;
	    notifyAll();
	}
    }


    public void beginWriting() throws IOException
    {
	begin(States.WRITING);
    }
	

    public void endWriting(boolean aCompleted) throws IOException
    {
	end(States.WRITING, aCompleted);
    }
       
    public void error()
    {
    }


    public void closed()
    {
    }

    //========================================================================
    //                              CONSTRUCTORS
    //========================================================================

    public StreamState()
    {
	// Starts at 0, which matches none of the States codes.
	super(0);
    }
}
