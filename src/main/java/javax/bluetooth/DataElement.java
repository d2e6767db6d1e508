package javax.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

/**
* Represents a DataElement of the Service Discovery protocol.
*
* Elements of the type SEQUENCE and ALTERNATIVE maintain a list
* of DataElement objects which can also be nested.
*/
public class DataElement
{
	/**
	* Represents an uninitialized value.
	*/
	public static final int NULL = 0;
	
	/**
	* Represents a one byte unsigned integer.
	*/
	public static final int U_INT_1 = 0x08;
	
	/**
	* Represents a two-bytes unsigned integer.
	*/
	public static final int U_INT_2 = 0x09;
	
	/**
	* Represents a four-bytes unsigned integer.
	*/
	public static final int U_INT_4 = 0x0A;
	
	/**
	* Represents an eight-bytes unsigned integer.
	*/
	public static final int U_INT_8 = 0x0B;
	
	/**
	* Represents a 16-bytes unsigned integer.
	* <p>
	* Note: this is represented using byte[].
	*/
	public static final int U_INT_16 = 0x0C;
	
	/**
	* Represents a one-byte signed integer.
	*/
	public static final int INT_1 = 0x10;
	
	/**
	* Represents a two-bytes signed integer.
	*/
	public static final int INT_2 = 0x11;
	
	/**
	* Represents a four-bytes signed integer.
	*/
	public static final int INT_4 = 0x12;
	
	/**
	* Represents an eight-bytes signed integer.
	*/
	public static final int INT_8 = 0x13;
	
	/**
	* Represents a 16-bytes signed integer.
	* <p>
	* Note: this is represented using byte[].
	*/
	public static final int INT_16 = 0x14;
	
	/**
	* Represents a UUID.
	*/
	public static final int UUID = 0x18;
	
	/**
	* Represents a String.
	*/
	public static final int STRING = 0x20;
	
	/**
	* Represents a boolean value.
	*/
	public static final int BOOL = 0x28;
	
	/**
	* Represents a Data Element Sequence that contains other <code>DataElements</code> – these can be nested.
	*/
	public static final int DATSEQ = 0x30;
	
	/**
	* Represents a Data Element Alternative that contains other <code>DataElements</code> – these can be nested.
	*/
	public static final int DATALT = 0x38;
	
	/**
	* Represents a URL String.
	*/
	public static final int URL = 0x40;
	
	/**
	 * Inclusive bounds for the long constructor. Unsigned eight-byte values can exceed long, so
	 * U_INT_8 is accepted only as byte[].
	 */
	private static final long MAX_U_INT_1 = 0xFFL;
	private static final long MAX_U_INT_2 = 0xFFFFL;
	private static final long MAX_U_INT_4 = 0xFFFFFFFFL;
	private static final long MIN_INT_1 = (long) Byte.MIN_VALUE;
	private static final long MAX_INT_1 = (long) Byte.MAX_VALUE;
	private static final long MIN_INT_2 = (long) Short.MIN_VALUE;
	private static final long MAX_INT_2 = (long) Short.MAX_VALUE;
	private static final long MIN_INT_4 = (long) Integer.MIN_VALUE;
	private static final long MAX_INT_4 = (long) Integer.MAX_VALUE;
	private static final int SIZE_8_BYTES = 8;
	private static final int SIZE_16_BYTES = 16;
	/**
	 * Integer types keep their value in iLongValue; all other types use iObjectValue.
	 */
	private final int iType;
	private long iLongValue;
	private Object iObjectValue;

	/**
	* Constructs a new DataElement of type NULL, or an empty DataElement
	* of type DATSEQ or DATALT.
	*
	* @param aValueType the type of the DataElement
	*
	* @exception IllegalArgumentException if aValueType 
	* is not NULL, DATSEQ or DATALT.
	*/
	public DataElement(int aValueType)
	{
		// NULL leaves iObjectValue null. List types get an empty Vector, which every list
		// operation casts to.
		switch (aValueType)
		{
		case NULL:
			break;
		case DATALT:
		case DATSEQ:
			iObjectValue = new Vector();
			break;
		default:
			throw new IllegalArgumentException();
		};
		iType = aValueType;
	}

	/**
	* Creates a new signed or unsigned DataElement of the specified type with
	* the given value.
	*
	* @param aValueType the type of this DataElement
	*
	* @param aValue the value of this DataElement.
	* The value must be in the range permitted by the DataElement type.
	*
	* @exception IllegalArgumentException if aValueType is not 
	* a valid unsigned or signed integer as defined in this class or if the
	* data element is outside the range permitted by the DataElement type. 
	*/
	public DataElement(int aValueType, long aValue)
	{
		boolean valueIsBad = false;
		// INT_8 takes any long. U_INT_8 and the 16-byte types are rejected here.
		switch (aValueType)
		{
		case U_INT_1:
			// For example, 255 is accepted and 256 or -1 are rejected.
			valueIsBad = (aValue < 0L || aValue > MAX_U_INT_1);
			break;
		case U_INT_2:
			valueIsBad = (aValue < 0L || aValue > MAX_U_INT_2);
			break;
		case U_INT_4:
			valueIsBad = (aValue < 0L || aValue > MAX_U_INT_4);
			break;
		case INT_1:
			valueIsBad = (aValue < MIN_INT_1 || aValue > MAX_INT_1);
			break;
		case INT_2:
			valueIsBad = (aValue < MIN_INT_2 || aValue > MAX_INT_2);
			break;
		case INT_4:
			valueIsBad = (aValue < MIN_INT_4 || aValue > MAX_INT_4);
			break;
		case INT_8:
			break;
		default:
			valueIsBad = true;
			break;
		}

		if (valueIsBad)
			throw new IllegalArgumentException();
		
		iType = aValueType;
		iLongValue = aValue;
	}

	/**
	* Creates a new Boolean DataElement.
	*
	* @param aValue the value of this DataElement.
	*/
	public DataElement(boolean aValue)
	{
		iType = BOOL;
		iObjectValue = new Boolean(aValue);
	}

	/**
	* Creates a new DataElement of the specified type with the given value.
	* <p>
	* Note: this constructor accepts byte[] objects as parameters of type
	* {@link #U_INT_8}, {@link #U_INT_16} or {@link #INT_16}. Calling
	* {@link #getValue()} for the resulting object returns a copy of the
	* byte array.
	*
	* @param aValueType the type of this DataElement
	*
	* @param aValue the value of this DataElement.
	* The value must be in the range permitted by the DataElement type.
	*
	* @exception IllegalArgumentException if aValueType is not a valid
	* type as defined in this class or if <code>aValueType</code> is not appropriate
	* for <code>aValue</code>.
	* (Non-exhaustive example: the types {@link #U_INT_16} and {@link #INT_16} require
	* the argument to be a 16 byte array.) 
	*/
	public DataElement(int aValueType, Object aValue)
	{
		boolean valueIsBad = false;

		// A wrong type (ClassCastException) or a null array (NullPointerException) is caught and
		// reported as IllegalArgumentException.
		try {
			switch (aValueType)
			{
				
			case U_INT_8:
				// must be something that can be recast as a byte[], but
				// for now we don't care what it is.
				if (((byte[])aValue).length != SIZE_8_BYTES)
					valueIsBad = true;
				break;
			case U_INT_16:
			case INT_16:
				// must be something that can be recast as a byte[], but
				// for now we don't care what it is.
				if (((byte[])aValue).length != SIZE_16_BYTES)
					valueIsBad = true;
				break;
			case UUID:
				// instanceof is false for null, so null UUID, STRING or URL values are rejected.
				valueIsBad = !(aValue instanceof UUID);
				break;
			case STRING:
			case URL:
				valueIsBad = !(aValue instanceof String);
				break;
			default:
				valueIsBad = true;
			};
		} catch (Throwable th) {
			valueIsBad = true;
		}

		if (valueIsBad)
		    throw new IllegalArgumentException();
	 
		iType = aValueType;
		// The array is kept as passed, not copied.
		iObjectValue = aValue;
	}


	// This is called when the record handle is available and if we are looking
	// for a string
	private DataElement(int aNativeRecordHandle, int aAttrId, int aType)
	{
		// Reads through the record handle and attribute id rather than an element handle. Only
		// STRING is allowed.
		iType = aType;
		if (iType != STRING)
		{
			throw new IllegalArgumentException("Only strings supported!");
		}
		else
		{
			iObjectValue = _getElementString(aNativeRecordHandle, aAttrId);
		}
	}
	
	private native String _getElementString(int aNativeRecordHandle, int aAttrId);

	//
	// The native handle of the element was acquired, and we are trying to
	// read the data from it.
	//
	private DataElement(int aNativeElementHandle, int aType)
	{
		
		// Unknown types, and NULL, leave both value fields at their defaults.
		iType = aType;
		switch (aType)
		{
		case NULL:
			iObjectValue = null;
			break;
			
		/* Case U_INT_n */
		case U_INT_1:
		case U_INT_2:
		case U_INT_4:

		/* Case INT_n */
		case INT_1:
		case INT_2:
		case INT_4:
		case INT_8:
		{
			iLongValue = _getElementLong(aNativeElementHandle);
			break;
		}
		
			
		case U_INT_16:
		case INT_16:
		case U_INT_8:
		{
			// U_INT_8 needs 8 bytes; U_INT_16 and INT_16 need 16.
			int numBytes = (iType == U_INT_8) ? SIZE_8_BYTES : SIZE_16_BYTES;
			iObjectValue = new byte[numBytes];
			_getElementListBytes(aNativeElementHandle, (byte[])iObjectValue);
			break;
		}
		
		case UUID:
		{
			byte[] elementBytes = new byte[SIZE_16_BYTES]; 
			_getElementUUIDBytes(aNativeElementHandle,elementBytes);
			iObjectValue = new UUID(elementBytes);
			break;
		}
		
		case STRING:
		case URL:
		{
			iObjectValue = _getElementUTF8String(aNativeElementHandle);
			break;
		}
		
		case BOOL:
		{
			boolean value = _getElementBool(aNativeElementHandle);
			iObjectValue = new Boolean(value);
			break;
		}
		
		case DATSEQ: 
		case DATALT:
		{
			// Children are built through this same constructor, so nested lists recurse to
			// whatever depth the native data has.
			fillInList(aNativeElementHandle);
			break;
		}
			
		default:
			break;
		}
	}

	private native boolean _getElementBool(int nativeElementHandle);
	
	private native String _getElementUTF8String(int nativeElementHandle);
	
	private native void _getElementListBytes(int nativeElementHandle, byte[] data);

	private native void _getElementUUIDBytes(int nativeElementHandle, byte[] uuidBytes);
	
	private native long _getElementLong(int nativeElementHandle);
	
	private void fillInList(int aNativeListHandle)
	{
		int numElements = _getNumElements(aNativeListHandle);
		
		// fill in the contents
		iObjectValue = new Vector(numElements);
		for (int index=0; index<numElements; ++index)
		{
			// Child handles come from the parent handle by index, from 0 to numElements - 1.
			int childHandle = _getChildHandle(aNativeListHandle, index);
			int childType = _getElementType(childHandle);
			DataElement child = new DataElement(childHandle, childType);
			
			((Vector)iObjectValue).addElement(child);
		}
	}

	private native int _getNumElements(int aNativeListHandle);
	
	private native int _getChildHandle(int aNativeListHandle, int aIndex);
	
	// Returns the DataElement for this attribute ID of a native record,
	// or null if the record has no such attribute.
	static DataElement getDataElement(int aNativeRecordHandle, int aAttrID)
	{
		int attributeHandle = _getNativeHandle(aNativeRecordHandle, aAttrID);
		// A negative handle means the record has no such attribute.
		if(attributeHandle < 0) {
			return null;
		}
		int eleType = _getElementType(attributeHandle);
		// get the data element
		DataElement ele;
		// Strings are read through the record-handle constructor; every other type uses the
		// element handle.
		if(eleType == STRING)
		{
			ele = new DataElement(aNativeRecordHandle, aAttrID, eleType);
		}
		else
		{
			ele = new DataElement(attributeHandle, eleType);
		}
		return ele;
	}

	private static native int _getNativeHandle(int aNativeRecordHandle, int aAttrID);
	
	private static native int _getElementType(int aNativeElementHandle);
	
	/**
	* Returns the type of the DataElement
	*/
	public int getDataType()
	{
		return iType;
	}

	/**
	* Returns the Boolean value of this DataElement.
	*
	* @exception ClassCastException if this DataElement is not a Boolean value.
	*/
	public boolean getBoolean()
	{
		if (iType != BOOL)
			throw new ClassCastException();
		
		return ((Boolean) iObjectValue).booleanValue();
	}

	/**
	* Returns the unsigned or signed long integer value of this DataElement.
	*
	* @exception ClassCastException if this DataElement is not 
	* an unsigned or signed integer.
	*/
	public long getLong()
	{
		// U_INT_8, U_INT_16 and INT_16 hold byte[], so they throw here too.
		long longValue;
		switch (iType)
		{
		/* Case U_INT_n */
		case U_INT_1:
		case U_INT_2:
		case U_INT_4:

		/* Case INT_n */
		case INT_1:
		case INT_2:
		case INT_4:
		case INT_8:
		    longValue = iLongValue;
		    break;
		    
		default:
			throw new ClassCastException();
		}

		return longValue;
	}

	/**
	* Returns the value of this DataElement as an object.
	* This method returns the actual data type, depending on the DataElement type, 
	* not merely an object reference. <br>
	* <ul>
	* <li>For {@link #U_INT_16} or {@link #INT_16}, returns a newly-allocated 
	* copy of the array of bytes.</li>
	* <li>For {@link #U_INT_8}, returns a newly-allocated 
	* copy of the array of bytes.</li>
	* <li>For {@link #UUID}, returns a reference to the UUID held in the DataElement.</li>
	* <li>For {@link #STRING}, returns a reference to the String held in the DataElement.</li>
	* <li>For {@link #URL}, returns a reference to the String held in the DataElement.</li>
	* <li>For {@link #DATSEQ} or {@link #DATALT}, returns an Enumeration over the DataElement values stored in this 
	* DataElement.</li>
	* </ul>
	*
	* @exception ClassCastException if this DataElement cannot be converted to 
	* an Object representation.
	*/
	public Object getValue()
	{
		// BOOL and the long-valued integer types throw here; they are read with getBoolean and
		// getLong.
		switch (iType)
		{
		//
		// return a newly-allocated copy of the array
		//
		case U_INT_8:
		case U_INT_16:
		case INT_16:
			// A copy is returned, so callers cannot change the stored bytes through it.
			byte[] value = (byte[])iObjectValue;
			int arraylength = value.length;
			byte[] valueToReturn = new byte[arraylength];
			System.arraycopy(value, 0, valueToReturn, 0, arraylength);
			return valueToReturn;
		
		case UUID:
		case STRING:
		case URL:
		    return iObjectValue;

		
		case DATSEQ:
		case DATALT:
		{
		    // The enumeration walks the live Vector, so later adds and removes affect it.
		    return ((Vector)iObjectValue).elements();
		}
    
		default:
			throw new ClassCastException();
		}
	}

	//
	// Error checking is not done, caller should know better.
	//
	final Vector getListValue()
	{
		// Returns the internal Vector itself, not a copy; the cast throws if this is not a list.
		return (Vector) iObjectValue;
	}

	/**
	* Returns the total number of DataElements contained in this
	* DataElement List. For nested DataElement Lists, each sublist is treated as a single DataElement 
	* for this method—only one level of sequencing is counted.
	*
	* @exception ClassCastException if this DataElement is not 
	* a DataElement List or Alternative.
	*/
	public int getSize()
	{
		// this is never null, so only the list-type check applies.
		checkListOperation(this);
		return ((Vector)iObjectValue).size();
	}

	/**
	* Adds a <code>DataElement</code> to this 
	* DataElement Sequence or Alternative.
	*
	* @param aElem DataElement to add
	*
	* @exception ClassCastException if this DataElement is not 
	* a DataElement Sequence or Alternative.
	*/
	public void addElement(DataElement aElem)
	{
		// A null element throws NullPointerException before the type check. Duplicates are
		// allowed.
		checkListOperation(aElem);
		((Vector) iObjectValue).addElement(aElem);
	}

	/**
	* Inserts the <code>DataElement</code> into the List or Alternative at a given position.
	*
	* @param aElem the element that is inserted
	*              into this <code>DataElement</code> List or Alternative
	*
	* @param aIndex an index into the datasequence or alternative
	*
	* @exception ClassCastException if this DataElement is not 
	* a DataElement Sequence or Alternative.
	*
	* @exception ArrayIndexOutOfBoundsException if <code>aIndex</code> is outside the range of the List or Alternative.
	*/
	public void insertElementAt(DataElement aElem, int aIndex)
	{
		// An out-of-range index throws ArrayIndexOutOfBoundsException from Vector.
		checkListOperation(aElem);
		((Vector) iObjectValue).insertElementAt(aElem,aIndex);
	}

	/**
	* Removes the specified <code>DataElement</code> from this Sequence or Alternative.
	* 
	* @return True if the specified <code>DataElement</code> was
	*  removed from this Sequence or Alternative, false otherwise.
	*  
	* @exception ClassCastException if this DataElement is not 
	* a DataElement Sequence or Alternative.
    */
    public boolean removeElement(DataElement aElem)
    {
        checkListOperation(aElem);
        // DataElement does not override equals, so only that same instance is removed, first
        // occurrence only.
        return ((Vector) iObjectValue).removeElement(aElem);
    }

    private void checkListOperation(DataElement aElem)
    {
        // Null is checked first, so a null argument throws NullPointerException even on a non-list
        // element.
        if (aElem == null)
            throw new NullPointerException();
        else
            if (iType != DATSEQ && iType != DATALT)
                throw new ClassCastException();
    }

    //This method searches for uuid in the UUID DataElements
    //belonging to the current object node.
    boolean findUUID(UUID aUUID)
    {
		boolean found = false;
		boolean stopSearching = false;
		Enumeration e = null;
		switch(iType)
		{
			case UUID:
			{
			    found = aUUID.equals(iObjectValue);
		        break;
			}
			case DATSEQ:
			case DATALT:
			{
				int count=0;
				DataElement nextEle;
				getSize();
				// Vector methods lock the Vector itself, so holding it here blocks list changes
				// during the walk.
				synchronized(iObjectValue)
				{
					e = (Enumeration)getValue();
					while (e.hasMoreElements()) 
					{
				    	nextEle = (DataElement)e.nextElement();
				    	
				    	// Depth-first search that stops at the first match. Types other than UUID
				    	// and lists never match.
				    	found = nextEle.findUUID(aUUID);
				    	if(found == true)
				    	{
				    	    break;
				    	}
				    	++count;
					}
				}
				break;
			}
			default:
			//do nothing
		}
		return found;
    }
}
