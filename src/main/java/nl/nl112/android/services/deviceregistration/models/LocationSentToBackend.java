/*
 * Immutable record of the coordinates last registered at the server and the time they were sent,
 * kept as JSON in preferences.
 */
package nl.nl112.android.services.deviceregistration.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationSentToBackend {
    private final double latitude;
    private final double longitude;
    private final long timestampMs;

    public LocationSentToBackend(double latitude, double longitude, long timestampMs) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestampMs = timestampMs;
    }

    @Override
    public String toString() {
        // Uses the device's default locale and time zone. The result is "(lat, lon) op " followed
        // by day-month-year and 24-hour time.
        String when = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(new Date(timestampMs));
        return String.format("(%s, %s) op %s", latitude, longitude, when);
    }
}
