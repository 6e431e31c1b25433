/*
 * Wraps Android's LocationManager, which sits in a static field set by init, so init must run
 * before any constructor or static method here. Each instance holds one MyLocationListener and two
 * LocationListener adapters, one per provider. Subclasses register those adapters, and every fix
 * they receive goes through fireLocationFound to the listener. cancelUpdates unregisters both
 * adapters. log writes debug output only when Config.isLive() is false.
 */
package garvovik.intcart.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import garvovik.intcart.Config;

/**
 * Abstract class of services to get devices current location
 *
 */
public abstract class AbstractLocationSupplier {

    public static void init(Context pContext) {
        // The manager is static, so every supplier shares it, and a later init call replaces it
        // for all of them.
        locationManager = (LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static Location getLastKnownLocation() {
        log("getLastKnownLocation");
        // PASSIVE_PROVIDER gives the newest cached fix from any provider without starting one, and
        // it can be null when nothing is cached.
        return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }

    public static abstract class MyLocationListener {
        public abstract void gotLocation(Location location);
    }

    protected MyLocationListener listener;
    protected static LocationManager locationManager;
    /**
     * These flags are captured once at construction for the log line; isGPSEnabled and
     * isNetworkEnabled query the manager again on each call.
     */
    private boolean gpsEnabled, networkEnabled;
    /**
     * Each GPS fix goes through the overridable fireLocationFound, so subclasses can stop timers
     * or updates before the listener sees it.
     */
    LocationAdapter gpsListener = new LocationAdapter() {
        @Override
        public void onLocationChanged(Location location) {
            fireLocationFound(location, "From GPS");
        }
    };

    LocationAdapter networkListener = new LocationAdapter() {
        @Override
        public void onLocationChanged(Location location) {
            fireLocationFound(location, "From Network");
        }
    };

    public AbstractLocationSupplier(Context context, MyLocationListener location_listener) {
        listener = location_listener;
        // Any exception from the provider check is ignored, so the flag keeps its default of
        // false.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        log("GPS: " + gpsEnabled + " ,Network: " + networkEnabled);
    }

    protected boolean isNetworkEnabled() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    protected boolean isGPSEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void cancelUpdates() {
        log("stopUpdates");

        locationManager.removeUpdates(gpsListener);
        locationManager.removeUpdates(networkListener);
    }

    protected void fireLocationFound(Location location_found, String reason) {
        log("fireLocationFound " + reason + ": " + location_found);
        // location_found can be null; the one-time subclass sends null when no fix could be found.
        listener.gotLocation(location_found);
    }

    /**
     * The status callbacks do nothing here, so the anonymous adapters above only implement
     * onLocationChanged.
     */
    private static abstract class LocationAdapter implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    public static void log(String msg) {
        if (!Config.isLive())
            Log.d("LocationServices", msg);
    }
}
