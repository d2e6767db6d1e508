/*
 * Forwards lifecycle notices, policy and domain lookups, push registrations, messaging, suite
 * lookup and platform requests to a native AMS object. Calls that expect an answer take a Future,
 * pass its id to the native method, then read the result from that Future. Alarm registration,
 * connection registration and unregistration are each serialized on their own monitor.
 * Subscription, publish, suite lookup and platform requests share the object lock. Use initialize,
 * because a plain constructor call leaves iHandle at zero.
 */
package com.galrara.midp.runtime;

import com.galrara.midp.util.Future;
import com.galrara.midp.util.FutureException;
import com.galrara.util.NativeError;

import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * A connection between the Java side and the native side for handling
 * system services.
 */
class SystemAMS {
    /**
     * Returns the StandaloneSystemAMS subclass, which answers locally and never calls connect.
     */
    static SystemAMS initializeStandalone() {
	return new StandaloneSystemAMS();
    }
    
    static SystemAMS initialize(
	int aAMSExecutorHandle, int aMSId, int aMSIncarnation) {
	SystemAMS ams = new SystemAMS();
	// connect throws RuntimeException on a zero native handle, so any object returned here holds a
	// nonzero handle.
	ams.connect(aAMSExecutorHandle, aMSId, aMSIncarnation);
	return ams;
    }
    
    private int iHandle;

    /**
     * With separate monitors, an alarm registration, a connection registration and an
     * unregistration can run at the same time while each kind stays one at a time.
     */
    private Object iRegisterAlarmMonitor = new Object();
    private Object iRegisterConnectionMonitor = new Object();
    private Object iUnregisterConnectionMonitor = new Object();

    String getSecurityPolicy() {
	String securityPolicy = _getSecurityPolicy(iHandle);
	// Null from native code is the failure signal; an empty string is returned as it is.
	if (securityPolicy == null) {
	    throw new RuntimeException("Cannot determine securitypolicy");
	}
	return securityPolicy;
    }

    // Lifecycle notifications
    void notifyStarting() { 
	_notifyStarted(iHandle); 
    }
    void notifyRunning() { 
	_notifyRunning(iHandle); 
    }
    void notifyShuttingDown() { 
	_notifyShuttingDown(iHandle); 
    }
    void notifyShutdown() { 
	_notifyShutdown(iHandle); 
    }
    void notifyShuttingDownForRestart(int aMIDletId, boolean aAuto) { 
	// aAuto is not passed on; only the MIDlet id reaches native code.
	_notifyShuttingDownForRestart(iHandle, aMIDletId); 
    }

    // Fixed MIDlet properties
    String getProtectionDomain() {
	String pd = _getProtectionDomain(iHandle);
	if (pd == null) {
	    throw new RuntimeException();
	}
	// Null from native code is a failure, and an empty domain string is reported as null, the
	// value StandaloneSystemAMS returns.
	return (pd.equals("") ? null : pd);
    }

    String[] getDynamicConnections() {
	String[] rawConnections = _getDynamicConnections(iHandle);
	if (rawConnections == null) {
	    throw new RuntimeException();
	}
	return rawConnections;
    }

    // Connections
    long registerAlarm(int aMIDletId, long aWhen) 
	throws ConnectionNotFoundException {
	// Native code gets both the absolute time and the delay from now in milliseconds. For example,
	// aWhen 5000 ms ahead gives an interval of 5000, and a time already past gives a negative
	// interval.
	long interval = aWhen - new Date().getTime();

	// Alarm registrations are serialized.
	synchronized (iRegisterAlarmMonitor) {
	    Future future = Future.getFuture();
	    _registerAlarm(iHandle, aMIDletId, interval, aWhen, future.getId());
	    try {
		return future.getLongValue();
	    } catch (FutureException ex) {
		// Every failure reported through the future becomes ConnectionNotFoundException, the only
		// checked exception this method declares.
		throw new ConnectionNotFoundException();
	    }
	}
    }
    int registerConnection(int aMIDletId, String aURI, String aFilter)
	throws ConnectionNotFoundException {
	synchronized (iRegisterConnectionMonitor) {
	    Future future = Future.getFuture();
	    _registerConnection(iHandle, aMIDletId, aURI, aFilter, 
				future.getId());
	    int status = future.getIntegerValue();    
	    // A negative status means the registration was refused; zero and positive values are
	    // returned unchanged.
	    if (status < 0) {
		throw new ConnectionNotFoundException();
	    }
	    return status;
	}
    }
    int unregisterConnection(String aURI, int aConnId) {
	synchronized (iUnregisterConnectionMonitor) {
	    Future future = Future.getFuture();
	    _unregisterConnection(iHandle, aURI, aConnId, future.getId());
	    return future.getIntegerValue();
	}
    }

    int subscribe(String aCategory, String aSubject) {
	// The future is taken before the lock. NativeError.checkOOM checks the native status before
	// the result is read.
	Future future = Future.getFuture();
	synchronized (this) {
	    NativeError.checkOOM(
		_subscribe(iHandle, aCategory, aSubject, future.getId()));
	    return future.getIntegerValue();
	}
    }

    void unsubscribe(int aSubscriptionId) {
	Future future = Future.getFuture();
	synchronized (this) {
	    NativeError.checkOOM(
		_unsubscribe(iHandle, aSubscriptionId, future.getId()));
	    future.getIntegerValue();
	}
    }

    synchronized void publish(String aCategory, String aSubject, int aVersion, 
			      byte[] aData) {
	Future.getFuture();
	/* No reply is awaited for a publish. */
	_publish(iHandle, aCategory, aSubject, aVersion, aData);
    }

    synchronized String findSuiteHome(String aVendor, String aSuiteName) {
	return _findSuiteHome(iHandle, aVendor, aSuiteName);
    }

    boolean platformRequest(int aMidletId, String aURL, String aClassName) {
	Future future = Future.getFuture();
	synchronized (this) {
	    NativeError.checkOOM(
		_platformRequest(
		    iHandle, aMidletId, aURL, future.getId(), 
		    aClassName));
	    // Any nonzero reply maps to true, and zero maps to false.
	    return future.getIntegerValue() != 0;
	}
    }

    // Prompts
    boolean supportedp(final String[] aArgs) {
	// The native-backed AMS reports every prompt as supported; only StandaloneSystemAMS filters
	// them.
	return true;
    }

    private void connect(
	int aExecutorHandle, int aMIDletSuiteId, int aMIDletSuiteIncarnation) {
	// Zero is the native failure value, and every later native call relies on a nonzero handle.
	iHandle = _connect(
	    aExecutorHandle, aMIDletSuiteId, aMIDletSuiteIncarnation);
	if (iHandle == 0) {
	    throw new RuntimeException("Unable to connect to SystemAMS");
	}
    }

    private native int _connect(
	int aExecutorHandle, int aMIDletSuiteId, int aMIDletSuiteIncarnation);
    private native String _getSecurityPolicy(int aHandle);
    // Lifecycle notifications
    private native void _notifyRunning(int aHandle);
    private native void _notifyStarted(int aHandle);
    private native void _notifyShuttingDown(int aHandle);
    private native void _notifyShuttingDownForRestart(int aHandle, 
						      int aMIDletId);
    private native void _notifyShutdown(int aHandle);
    // Fixed MIDlet properties
    private native String _getProtectionDomain(int aHandle);
    private native String[] _getDynamicConnections(int aHandle);
    // Connections
    private native int _registerAlarm(
	int aHandle, int aMIDletId, long aInterval, long aWhen,
	int aFutureId);
    private native int _registerConnection(
	int aHandle, int aMIDletId, String aURI, String aFilter,
	int aFutureId);
    private native int _unregisterConnection(
	int aHandle, String aURI, int aConnId, int aFutureId);

    private native int _subscribe(
	int aHandle, String aCategory, String aSubject, int aFutureId);
    private native int _unsubscribe(int aHandle, int aSubscriptionId, 
	int aFutureId);
    private native int _publish(int aHandle, String aCategory, String aSubject, 
				int aVersion, byte[] aData);

    private native String _findSuiteHome(
	int aHandle, String aVendor, String aSuiteName);

    private native int _platformRequest(int aHandle, int aMIDletId, String aURL, 
	int aFutureId, String aClassName);
}
