// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (not served here): start-up of the
// Facebook login stand-in, which needs no set-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Empty here; the SDK's version loads its settings, such as the app ID.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
