/*
 * Holds a single int state code that is set at construction and replaced by setState. StreamState
 * builds its wait and notify handling on the protected field.
 */
package com.galrara.javax.obex;

public class State
{
    //========================================================================
    //                         SETTER AND GETTER METHODS
    //========================================================================

    public int getState() 
    {
	return iState;
    }


    /**
     * No check is made on the value, so any int is stored.
     */
    public void setState(int aState)
    {
	iState = aState;
    }


    //========================================================================
    //                              CONSTRUCTORS
    //========================================================================

    public State(int aInitialState)
    {
	iState = aInitialState;
    }


    //========================================================================
    //                       PROTECTED DATA MEMBERS
    //========================================================================

    protected int iState;
}
