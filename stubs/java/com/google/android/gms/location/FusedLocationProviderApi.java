// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi (not
// served): location updates for a listener. Here they come from Android's LocationManager: the
// newest last known fix of the GPS and network providers at once (on the main thread), then every
// fix those providers report, until the listener is removed.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the request's interval is read here, so its priority does not pick the sources as it does
 * in Play services. Both calls return a success status that is already settled, even when neither
 * provider is on.
 */
public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> registrations = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    FusedLocationProviderApi() {
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager locationManager = getLocationManager(client);

        final android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A fix that arrives after the listener was removed is dropped.
                if (registrations.get(listener) == this) {
                    listener.onLocationChanged(location);
                }
            }
        };
        registrations.put(listener, forwarder);

        Location lastKnown = null;
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0, forwarder, Looper.getMainLooper());
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
        }
        if (lastKnown != null) {
            final Location fix = lastKnown;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    forwarder.onLocationChanged(fix);
                }
            });
        }
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = registrations.remove(listener);
        if (forwarder != null) {
            getLocationManager(client).removeUpdates(forwarder);
        }
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
