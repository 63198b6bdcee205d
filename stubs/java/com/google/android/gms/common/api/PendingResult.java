// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult (not served):
// the Result of a call, known now or set later by the stand-in that answers it; a callback gets it
// on the main thread once both are there.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private R result;
    private ResultCallback<? super R> callback;

    /**
     * A result still to come: setResult delivers it.
     */
    public PendingResult() {
    }

    /**
     * A result known at once.
     */
    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * A later call is accepted here and may deliver again, while Play services throws
     * IllegalStateException.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        deliver();
    }

    /**
     * Called by the stand-in that answers the call, once the result is known.
     */
    public void setResult(R result) {
        this.result = result;
        deliver();
    }

    protected R getResult() {
        return result;
    }

    private void deliver() {
        final ResultCallback<? super R> target = callback;
        final R value = result;
        if (target != null && value != null) {
            callback = null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onResult(value);
                }
            });
        }
    }
}
