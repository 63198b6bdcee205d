// Stand-in for Google Play services' com.google.android.gms.common.api.OptionalPendingResult (not
// served): a PendingResult whose result may already be there to take at once.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R extends Result> extends PendingResult<R> {

    public OptionalPendingResult() {
    }

    public OptionalPendingResult(R result) {
        super(result);
    }

    public boolean isDone() {
        return getResult() != null;
    }

    /**
     * The result; only call it when isDone() is true.
     */
    public R get() {
        if (!isDone()) {
            throw new IllegalStateException("Result is not ready.");
        }
        return getResult();
    }
}
