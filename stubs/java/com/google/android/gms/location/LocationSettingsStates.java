// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsStates (not
// served): the state of the device's location settings that comes with a settings check; the app
// reads nothing from it.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
