/*
 * Both methods discard their text, so debug calls print nothing, though callers still build the
 * strings.
 */
package com.galrara.javax.obex;

public class DEBUG  {
    
    public static final void println(String aString)
    {
    }
    
    
    public static final void printlnVerbose(String aString)
    {
    }
    
    
}
