/*
 * Reports the device's freshest last-known location from the enabled providers, without requesting
 * a new fix.
 */
package nl.nl112.android.services.appsettings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import nl.nl112.android.Application112nl;

public class AppSettingsService {
    /**
     * Newest last-known location of the enabled providers; null without permission or fix.
     */
    public Location getActualLocation() {
        Context context = Application112nl.getContext();
        // Fine or coarse permission is enough. With neither, it returns null before calling
        // LocationManager, whose location calls would throw SecurityException.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the largest time. A GPS fix at 1000 ms and a network fix at 2000
            // ms give the network fix; on a tie, the earlier provider stays.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
