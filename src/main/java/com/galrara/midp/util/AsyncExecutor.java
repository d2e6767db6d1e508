/*
 * Forwards results from the asynchronous side to the Future found by id, one final method per
 * result kind, each delegating to the matching Future setter. Each call sets the value in the
 * Future and wakes the thread waiting on it.
 */
package com.galrara.midp.util;

public abstract class AsyncExecutor {
    /**
     * Any Throwable is swallowed, so an id outside the Future list or a failing setter drops the
     * result without the caller learning of it.
     */
    public final void setFutureException(int aId, int aStatus) {
        try {
            Future.getFuture(aId).setException(aStatus);
        } catch (Throwable t) {
        }
    }

    public final void setFutureValue(int aId, int aValue) {
        try {
            Future.getFuture(aId).setValue(aValue);
        } catch (Throwable t) {
        }
    }

    public final void setFutureValue(int aId, long aValue) {
        try {
            Future.getFuture(aId).setValue(aValue);
        } catch (Throwable t) {
        }
    }

    public final void setFutureValue(int aId, byte[] aBytes) {
        try {
            Future.getFuture(aId).setValue(aBytes);
        } catch (Throwable t) {
        }
    }

    public final void setFutureValue(int aId, Object aValue) {
        try {
            Future.getFuture(aId).setObjectValue(aValue);
        } catch (Throwable t) {
        }
    }

    public final void setFutureValue(int aId, String aValue) {
        try {
            Future.getFuture(aId).setStringValue(aValue);
        } catch (Throwable t) {
        }
    }

    public final void setFutureValue(int aId, Object aValue1, Object aValue2) {
        try {
            Future.getFuture(aId).setValues(aValue1, aValue2);
        } catch (Throwable t) {
        }
    }
}
