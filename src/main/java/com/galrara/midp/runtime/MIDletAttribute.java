package com.galrara.midp.runtime;

import com.galrara.util.NativeError;

import java.util.Hashtable;

public class MIDletAttribute
    {

    private static native int _getMIDletAttribute(
            int aMIDletSuiteId,
            int aMIDletId,
            String[] aAttribNames,
            String[] aAttribValues
            );

    public static final int MAX_ARRAY = 256;
    /**
     * Shared buffers that the native call fills. The returned count says how many entries are
     * valid.
     */
    private static String[] names = new String[MAX_ARRAY];
    private static String[] values = new String[MAX_ARRAY];

    /**
     * Hashtable for keeping attributes for each MIDlet.
     */
    private static Hashtable[] attributes = null;
    
    /**
     * Returns the specified attribute in the Jad/Jar of the currently
     * executing MIDlet.
     *
     * @param aAttribName   name of attribute
     * @return              the attribute value, or null if it is not set
     */
    public static synchronized String getMIDletAttribute(String aAttribName)
        {
        // Must run in a MIDlet context, because instance is dereferenced without a null check.
        MIDletInstance instance = MIDletExecutor.getCurrentMIDlet();
        
        // First Call the attributes array should be formed
        if (attributes == null)
        	{
        	// The array is sized once from the suite's MIDlet count; ids run from 1 to that count.
        	int midletCount = instance.iMIDletSuite.getMIDletCount();
        	attributes = new Hashtable[midletCount + 1];
        	}
        
        // First call per midlet should form midlet->Attributes lookup table.
        if (attributes[instance.iId] == null)
        	{
        	// Attributes are fetched natively once per MIDlet and then served from this table, which
        	// is stored only once the fetch has succeeded.
        	Hashtable table = new Hashtable();
            int count =
                    NativeError.check(
                            _getMIDletAttribute(MIDletSuiteAMS.getMIDletSuiteId(),
                                                instance.iId,
                                                names,
                                                values
                                                )
                                     );
            for(int i=0;i<count;i++)
            	{
            	table.put(names[i], values[i]);
            	}
        	attributes[instance.iId] = table;
        	}

        // Names the native call did not return give null.
        return (String)(attributes[instance.iId]).get(aAttribName);
        }

    }
