// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (not served):
// how often and how accurately location updates are wanted.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 60 * 60 * 1000;
    /**
     * Starts at 0 here, while Play services defaults to balanced power accuracy.
     */
    private int priority;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Kept for the callers' form: here the caller itself stops the updates it asked for.
     */
    public LocationRequest setExpirationDuration(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getPriority() {
        return priority;
    }
}
