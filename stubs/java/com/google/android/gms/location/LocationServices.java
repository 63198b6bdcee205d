// Stand-in for Google Play services' com.google.android.gms.location.LocationServices (not served):
// the location APIs a GoogleApiClient is built with. The Play services app is not on this host, so
// FusedLocationApi hands on the fixes Android's LocationManager has, and SettingsApi checks the
// LocationManager's providers.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api<Void> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
