// Stand-in for Google Play services' com.google.android.gms.location.SettingsApi (not served):
// checks whether the device's location settings meet the requests. Here Android's LocationManager
// answers: a high accuracy request needs the GPS provider on, any other request needs the GPS or
// the network provider on. When they are off, the status's resolution opens the system's location
// settings screen.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        Context context = client.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean needsGps = false;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                needsGps = true;
            }
        }

        // Never answers SETTINGS_CHANGE_UNAVAILABLE, which Play services gives when the settings
        // cannot be changed.
        Status status;
        if (needsGps ? gps : (gps || network)) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        } else {
            PendingIntent resolution = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off.", resolution);
        }
        return new PendingResult<>(new LocationSettingsResult(status, new LocationSettingsStates()));
    }
}
