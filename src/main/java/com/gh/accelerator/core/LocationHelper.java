/*
 * Wraps a LocationManager to read last known locations. It also exposes a static shared instance
 * and a Stats holder of timing limits and an enabled flag.
 */
package com.gh.accelerator.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {

    public final Context context;
    public final LocationManager locationManager;
    public final Stats stats = new Stats();
    public static LocationHelper instance;

    public LocationHelper(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    public final Location getLastKnownLocation(String provider) {
        try {
            // Returns null both when the provider is disabled and when any exception is thrown,
            // such as a SecurityException without location permission, so callers only need a null
            // check.
            if (locationManager.isProviderEnabled(provider))
                return locationManager.getLastKnownLocation(provider);
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static class Stats {

        public long interval;
        public long time;
        public long minDelay;
        public long maxAge;
        public long timeout;
        public boolean enabled;
    }
}
