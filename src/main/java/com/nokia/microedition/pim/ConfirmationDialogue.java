/*
 * Wraps one native confirmation dialogue, created lazily from the PIM manager's event source
 * handle and shared through getInstance. Each confirm method asks the native show call for one of
 * three dialogue types and turns its integer result into a yes/no answer. Both handles are kept
 * for the object's life and passed back to native disposal.
 */
package com.nokia.microedition.pim;

class ConfirmationDialogue {
	
	/**
	 * Type codes passed to the native show call to choose which confirmation is asked.
	 */
	private static final int DIALOGUE_ITEM_DELETION = 1;
	private static final int DIALOGUE_ITEM_COMMIT = 2;
	private static final int DIALOGUE_CATEGORY_DELETION = 3;

	private int iEventSourceHandle;
	private int iDialogueHandle;
	
	private static ConfirmationDialogue sInstance;	
	
	static ConfirmationDialogue getInstance()
	{
		// not a thread safe Singleton
		if (sInstance == null) {
			PIMManager manager = PIMManager.getInstance();
			sInstance = new ConfirmationDialogue(manager.getEventSourceHandle());		
		}
		return sInstance;
	}
	
	private ConfirmationDialogue(int aEventSourceHandle) {
		iEventSourceHandle = -1;
		iDialogueHandle = -1;

		iEventSourceHandle = aEventSourceHandle;
		// A negative handle means native creation failed, reported as OutOfMemoryError.
		iDialogueHandle = _createConfirmationDialogue(aEventSourceHandle);
		if (iDialogueHandle < 0) {
			throw new OutOfMemoryError();			
		}
		com.galrara.lcdjava.lang.ObjectExtensions.registerForFinalization(this);
	}

	final void registeredFinalize()
	{
		// Hands both stored handles to native disposal.
		_dispose(iEventSourceHandle, iDialogueHandle);
	}

	public boolean confirmItemDeletion(String aItemInfo, String aListInfo) {
		int retVal = _showConfirmationDialogue(iEventSourceHandle, iDialogueHandle, DIALOGUE_ITEM_DELETION, aItemInfo, aListInfo);	
		// A negative result throws; zero returns false and any positive value, such as 1, returns
		// true.
		if (retVal < 0) {
			throw new OutOfMemoryError();			
		}
		else {
			return retVal != 0;
		}
	}
	
	public boolean confirmCategoryDeletion(String aCategoryInfo, String aListInfo) {
		int retVal = _showConfirmationDialogue(iEventSourceHandle, iDialogueHandle, DIALOGUE_CATEGORY_DELETION, aCategoryInfo, aListInfo);	
		if (retVal < 0) {
			throw new OutOfMemoryError();			
		}
		else {
			return retVal != 0;
		}
	}	

	public boolean confirmItemCommit(String aItemInfo, String aListInfo) {
		int retVal = _showConfirmationDialogue(iEventSourceHandle, iDialogueHandle, DIALOGUE_ITEM_COMMIT, aItemInfo, aListInfo);	
		if (retVal < 0) {
			throw new OutOfMemoryError();			
		}
		else {
			return retVal != 0;
		}
	}	
	// native functions
	private native int _createConfirmationDialogue(int aEventSourceHandle);

	private native void _dispose(int aEventSourceHandle, int aDialogueHandle);
	
	private static native int _showConfirmationDialogue(int aEventSourceHandle, int aDialogueHandle, int aDialogueType, String aItemInfo, String aListInfo);
	
}
