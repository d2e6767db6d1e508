package com.galrara.javax.obex;

/**
 * Each value is a single bit, though StreamState compares states with == only, not as masks.
 */
public final class States
    
{
    public static final int  OPEN                  = 1;

    public static final int READING                = 2;


    public static final int WRITING                = 4;


    public static final int ERROR = 8;

    /**
     * The only state in which no input or output operation can be performed.
     */
    public static final int CLOSED                 = 4096;


    //========================================================================
    //                           PRIVATE CONSTRUCTOR
    //========================================================================

    private States()
    {
    }
}
