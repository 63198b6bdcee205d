/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the error log of its events layer
 * (ErrorLog). It writes to Android's log.
 */
package com.bbpos.events;

import android.util.Log;

class ErrorLog {
    private static final String TAG = "com.bbpos.events.ErrorLog";

    static void log(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
