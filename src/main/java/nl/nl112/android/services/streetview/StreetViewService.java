/*
 * Opens Street View in Google Maps at a coordinate.
 */
package nl.nl112.android.services.streetview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class StreetViewService {

    /**
     * Opens Street View in Google Maps at the given coordinates.
     */
    public void openStreetView(Activity activity, double latitude, double longitude) {
        // %s prints each double via Double.toString, so the decimal separator is a dot in every
        // locale.
        Uri uri = Uri.parse(String.format("google.streetview:cbll=%s,%s", latitude, longitude));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinned to the Maps package, so startActivity throws ActivityNotFoundException when Maps
        // isn't installed.
        intent.setPackage("com.google.android.apps.maps");
        activity.startActivity(intent);
    }
}
