package javax.bluetooth;

/**
* Represents the class of device (CoD) record as 
*  specified in the Bluetooth Assigned Numbers.
* For more details, refer to the Bluetooth Assigned Numbers.
* 
*/
public class DeviceClass
{
	private static final int FORMAT_TYPE_MASK = 0x03;
	private static final int BAD_RECORD_MASK = 0xFF000000;
	private static final int F1_MIN_DEVICE_CLASS_MASK = 0x000000FC;
	private static final int F1_MAJ_DEVICE_CLASS_MASK = 0x00001F00;
	private static final int F1_MAJ_SERV_CLASSES_MASK = 0x00FFE000;
	private static final int F1_MIN_DEVICE_CLASS_OFFSET = 2;
	private static final int F1_MAJ_DEVICE_CLASS_OFFSET = 8;
	private static final int F1_MAJ_SERV_CLASSES_OFFSET = 13;
	private static final int BAD_MAJ_SERV_CLASSES_MASK = 0xFFFFF800;
	private static final int BAD_MAJ_DEVICE_CLASS_MASK = 0xFFFFFFE0;
	private static final int BAD_MIN_DEVICE_CLASS_MASK = 0xFFFFFFC0;
	private final int iClassOfDevice;
	
	/**
	* Constructs a new object from the device record provided.
	* <br> 
	* @param classOfDevice the integer representation of the 
	* Class of Device (CoD).
	*
	* @exception IllegalArgumentException- if the bits 24-31
	* are not all zero
	*/
	public DeviceClass(int classOfDevice)
	{
		// Only bits 0-23 may be set; for example, 0x01000000 is rejected.
		if ((classOfDevice & BAD_RECORD_MASK) != 0)
			throw new IllegalArgumentException("Bits set between 24 and 31");
		iClassOfDevice = classOfDevice;
	}
	
	/**
	* Returns the major device service classes (field F1) as 
	* defined in the Bluetooth Assigned Numbers.
	*
	* @return an integer representing the major service classes.
	*/
	public int getServiceClasses()
	{
		// The mask equals 0x00FFE000 (bits 13-23), and the result is not shifted down. For
		// example, 0x5A020C gives 0x5A0000.
		return iClassOfDevice & F1_MAJ_SERV_CLASSES_MASK;
	}
	
	/**
	* Returns the major device class (field F2) as 
	* defined in the Bluetooth Assigned Numbers. 
	* 
	* @return an integer representing the major devices class.
	*/
	public int getMajorDeviceClass()
	{
		// Bits 8-12, unshifted. For example, 0x5A020C gives 0x0200.
		return iClassOfDevice & F1_MAJ_DEVICE_CLASS_MASK;
	}
	
	/**
	* Returns the minor device class (field F3) as 
	* defined in the Bluetooth Assigned Numbers. 
	* 
	* @return an integer representing the minor devices class.
	*/
	public int getMinorDeviceClass()
	{
		// Bits 2-7, unshifted. For example, 0x5A020C gives 0x0C.
		return iClassOfDevice & F1_MIN_DEVICE_CLASS_MASK;
	}
}
