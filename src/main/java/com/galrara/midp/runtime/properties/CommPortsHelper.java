package com.galrara.midp.runtime.properties;

/**
 * Retrieves COMM port names.
 */
class CommPortsHelper {
    /**
     * Implemented natively; the string it returns is passed on unchanged as the commports
     * property.
     */
    static native String _ListPorts();
}
