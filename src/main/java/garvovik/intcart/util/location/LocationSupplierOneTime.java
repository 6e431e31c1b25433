/*
 * Gets a single location. requestSingleUpdate registers the inherited adapters for each enabled
 * provider and starts a 5-second timer. The first fix reaches the overridden fireLocationFound,
 * which cancels the timer and unregisters both adapters before it notifies the listener. If no fix
 * arrives in time, the timer task reports the newer last-known GPS or network fix, or null. The
 * base class's init must have been called first.
 */
package garvovik.intcart.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Service to get one time the devices current location
 *
 */
public class LocationSupplierOneTime extends AbstractLocationSupplier {

    public LocationSupplierOneTime(Context context, MyLocationListener location_listener) {
        super(context, location_listener);
    }

    /**
     * Defaults to false; when true and the network provider is on, GPS counts as disabled.
     */
    private boolean isBatterSaving;

    @Override
    protected boolean isGPSEnabled() {
        // For example, with isBatterSaving true and network on, this returns false even when GPS
        // is on; with network off, it returns the GPS provider's real state.
        return !(this.isBatterSaving && this.isNetworkEnabled()) && super.isGPSEnabled();
    }

    public boolean isAvailable() {
        // The non-short-circuit | evaluates both checks; the result is true if either provider is
        // usable.
        return isGPSEnabled() | isNetworkEnabled();
    }


    private Timer timeoutLocationTimer;

    public void requestSingleUpdate() {
        log("requestSingleUpdate");

        if (isNetworkEnabled()) {
            // A minimum time and distance of 0 ask for every update, and the first one ends the
            // request through fireLocationFound.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
            log("Network Enable");
        }

        if (isGPSEnabled()) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
            log("GPS Enable");
        }

        // After 5000 ms without a fix, fall back to the newest last-known location. A timer left by
        // an earlier request is cancelled first.
        if (timeoutLocationTimer != null)
            timeoutLocationTimer.cancel();
        timeoutLocationTimer = new Timer();
        timeoutLocationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so the listener is called there. Live
                // updates are stopped before the cached fixes are read.
                cancelUpdates();
                Location gps_loc = null, net_loc = null;

                if (isGPSEnabled()) gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (isNetworkEnabled()) net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if ((gps_loc != null) && (net_loc != null)) {
                    // When both times are equal, for example both 1000 ms, the network fix wins.
                    if (gps_loc.getTime() > net_loc.getTime())
                        fireLocationFound(gps_loc, "GPS newer");
                    else
                        fireLocationFound(net_loc, "Network newer");
                } else if (gps_loc != null) {
                    fireLocationFound(gps_loc, "Only gps");
                } else if (net_loc != null) {
                    fireLocationFound(net_loc, "Only network");
                } else {
                    fireLocationFound(null, "No location");
                }
            }
        }, 5 * 1000);
    }

    @Override
    protected void fireLocationFound(Location location_found, String reason) {
        // Cancelling the timer stops the fallback task from reporting a second time after a live
        // fix.
        if (timeoutLocationTimer != null)
            timeoutLocationTimer.cancel();
        // Removing both adapters stops a later fix from the other provider from notifying the
        // listener again.
        cancelUpdates();
        super.fireLocationFound(location_found, reason);
    }
}
