/*
 * Holds an integer connection state that threads check and change under the object's monitor.
 * Transitions made through ensureStateAndSet or waitForStateAndSet wake waiting threads, and
 * reaching CLOSED makes waiters fail.
 */
package com.galrara.javax.obex;

import java.io.IOException;

public final class ConnectionState {
    /**
     * All bits set, which as an int is -1.
     */
    public static final int CLOSED = 0xFFFFFFFF;
    
    private int iState;
    
    
	public ConnectionState(int aInitialState) {
		iState = aInitialState;
	}
		
	public int getState() {
		return iState;
	}

    /**
     * Neither synchronized nor followed by notifyAll, so a thread blocked in waitForStateAndSet is
     * not woken by this call.
     */
    public void setState(int aNewState)
    {
        this.iState = aNewState;
    }
	
	synchronized public void ensureState(int aRequiredState) throws IOException {
        if (iState != aRequiredState) {
	    	throw new IOException();
	    }
	}

	synchronized public void ensureStateAndSet(int aRequiredState, int aNewState) throws IOException {
	    if (iState != aRequiredState) {
	        throw new IOException();
	    }
        iState = aNewState;
        
        notifyAll();
	}

	/**
	 * Blocks until the state equals aRequiredState, then sets aNewState. An interrupt only leads
	 * back to the check, and reaching CLOSED throws.
	 */
	synchronized public void waitForStateAndSet(int aRequiredState, int aNewState) throws IOException {
	    while (true) {
	    	if (iState == aRequiredState) {
	    		iState = aNewState;
	    		
	    	   	notifyAll();
		  		return;
	    	}
            else if (iState == CLOSED) {
            	throw new IOException("Connection is closed");
            }
            
    		try {
    			wait();
    		}
    		catch(InterruptedException ex) {
    		    // Deliberately empty.
    		}
	    }
	}
}
