package com.galrara.midp.io;

/**
 * This interface should be implemented by a class that checks capabilities
 * on a connection.
 */
public interface ConnectionPermissionChecker
{
    /**
     * Ensures permission for the named connection
     *
     * @param aName name of connection
     */
    void ensurePermission(String aName);
}
