/*
 * Ties native M3G objects to the UI toolkit through shared static state. The first
 * `registerFinalizer` call that needs it stores the toolkit handle in `sToolkitHandle`, and each
 * call enrolls its object for finalization. `finalizeObject` later passes that stored handle,
 * together with the object handle, to native code. Registering an `Object3D` or a `Graphics3D`
 * also counts toward a forced collection every `GC_FREQUENCY` registrations. The `sync` methods
 * flush the toolkit and do not use their argument.
 */
package javax.microedition.m3g;

import com.galrara.lcdjava.lang.ObjectExtensions;
import com.galrara.lcdjava.lang.SystemExtensions;
import com.galrara.midp.runtime.ToolkitInvoker;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Package private helper for finalization, toolkit synchronization
 * and garbage collection of native M3G objects.
 */
class Platform {
    static final void registerFinalizer(Object3D obj) {
        // The lookup runs only while the handle is still zero, and no shown code resets it, so
        // once a handle is known it is reused.
        if (sToolkitHandle == 0) {
            ToolkitInvoker ti = ToolkitInvoker.getToolkitInvoker();
            sToolkitHandle = ti.toolkitGetHandle( ti.getToolkit() );
        }
        ObjectExtensions.registerForFinalization(obj);
        // Only `Object3D` and `Graphics3D` registrations feed the collection counter.
        heuristicGC();
    }
	
    static final void registerFinalizer(Graphics3D g3d) {
        if (sToolkitHandle == 0) {
            ToolkitInvoker ti = ToolkitInvoker.getToolkitInvoker();
            sToolkitHandle = ti.toolkitGetHandle( ti.getToolkit() );
        }
        ObjectExtensions.registerForFinalization(g3d);
        heuristicGC();
    }
    
	static final void registerFinalizer(Interface m3g) {
        // Register to be finalized. Perform Toolkit related initialization here.
        if (sToolkitHandle == 0) {
            ToolkitInvoker ti = ToolkitInvoker.getToolkitInvoker();
            sToolkitHandle = ti.toolkitGetHandle( ti.getToolkit() );
        }
        ObjectExtensions.registerForFinalization(m3g);
    }

    /**
     * `Loader` registration neither fetches the toolkit handle nor counts toward `heuristicGC`.
     */
    static final void registerFinalizer(Loader loader) {
        ObjectExtensions.registerForFinalization(loader);
    }
    
    static final void sync(Graphics g) {
        // Synchronize the toolkit.
        ToolkitInvoker ti = ToolkitInvoker.getToolkitInvoker();
        ti.toolkitSync( ti.getToolkit() );
    }
    
    static final void sync(Image img) {
        // Synchronize the toolkit.
        ToolkitInvoker ti = ToolkitInvoker.getToolkitInvoker();
        ti.toolkitSync( ti.getToolkit() );
    }
    
    static final void gc() {
        // Collecting first and then running finalization lets unreachable wrappers free their
        // native objects in `finalizeObject`.
        System.gc(); 
        SystemExtensions.runFinalization(); 
        gcCounter = 0;
    }

    static final native void finalizeInterface(int aHandle);
    
    static final void finalizeObject(int aHandle) {
        try {
            if (sToolkitHandle != 0) { // Only finalize once a toolkit handle is known.
                _finalizeObject(sToolkitHandle, aHandle); 
            } 
        } catch (Exception e) {
        }
    }
    
    private static final int GC_FREQUENCY = 20;
    private static int sToolkitHandle = 0;
    private static int gcCounter = 0;
    
    // Forces a collection after every GC_FREQUENCY registrations.
    private static final void heuristicGC() {
        // The pre-increment makes the 20th registration reach 20 >= 20, `gc` resets the counter to
        // 0, and the next forced collection comes 20 registrations later.
        if (++gcCounter >= GC_FREQUENCY) {
            gc();
        }
    }
    private static final native void _finalizeObject(int aToolkitHandle, int aHandle);
    
}
