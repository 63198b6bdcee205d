// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability (not
// served): whether the Play services APIs can be used. In this build the APIs the app calls are
// the stand-ins beside this file, which are always there, so the answer is SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
