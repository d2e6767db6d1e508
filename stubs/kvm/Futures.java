/*
 * Stand-in helper: completes the Java side's futures by id, as the OS side did.
 */
package kvm;

import com.galrara.midp.util.AsyncExecutor;

public final class Futures {
    private static final AsyncExecutor sExecutor = new AsyncExecutor() {
    };

    private Futures() {
    }

    public static void complete(int aFutureId, int aValue) {
        sExecutor.setFutureValue(aFutureId, aValue);
    }
}
