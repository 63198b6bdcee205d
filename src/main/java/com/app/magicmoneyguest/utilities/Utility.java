package com.app.magicmoneyguest.utilities;

import android.util.Log;

import com.app.magicmoneyguest.BuildConfig;

/**
 * The app's shared helpers.
 */
public class Utility {

    public static void log(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
