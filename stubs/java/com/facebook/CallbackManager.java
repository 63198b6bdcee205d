// Stand-in for the Facebook SDK's com.facebook.CallbackManager (not served here): the app hands it
// its activity results, and it passes the one of a Facebook screen on to the callback registered
// for that screen's request code (see com.facebook.login.LoginManager).
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public class CallbackManager {

    /**
     * What handles the result of one request code.
     */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<Callback> callbacks = new SparseArray<>();

    private CallbackManager() {
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * True when the result belonged to a Facebook screen and was handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
