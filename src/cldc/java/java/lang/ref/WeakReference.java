/*
 * Wraps a referent through native calls: the constructor registers it and keeps the returned
 * index, which get and clear then hand to native code.
 */
package java.lang.ref;

public class WeakReference extends Reference {
    /**
     * Set once by the constructor from initializeWeakReference and never reassigned.
     */
    private int referent_index;
    public Object get() 
    { 
    	return getReference(referent_index); 
    }
    public void clear(){ 
    	clearReference(referent_index);
    }
	public WeakReference(Object o){
		super(o);
		referent_index = initializeWeakReference(o);
	}
    private static native void clearReference(int referent_index);
    private static native Object getReference(int referent_index);
    private static native int initializeWeakReference(Object o);
    protected native void finalize();
}
