package nl.nl112.android.data;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocationHelper {
    /**
     * Google Maps needs Google Play services; true when they are available on the device.
     */
    public static boolean IsGoogleMapsAPIPresent(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
