/*
 * Sends this device's registration to a server as a JSON POST. The payload is built on the calling
 * thread from the push token, the current location and two preferences, then posted on a new
 * background thread. A 200 answer makes PreferencesHelper store the location that was sent.
 */
package nl.nl112.android.services.deviceregistration;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.nl112.android.Application112nl;
import nl.nl112.android.data.PreferencesHelper;
import nl.nl112.android.services.ServiceDependencies;
import nl.nl112.android.services.deviceregistration.models.LocationSentToBackend;

import timber.log.Timber;

/**
 * Registers this device (push token, actual location, push settings) at the registration server.
 */
public class DeviceRegistrationService {

    /**
     * Reads the registration now and POSTs it as JSON off the main thread. When the server answers
     * 200, the location sent (if known) is stored as LocationSentToBackend.
     */
    public void sendRegistration() {
        Context context = Application112nl.getContext();
        Location location = ServiceDependencies.getAppSettingsService().getActualLocation();

        // LinkedHashMap keeps insertion order, so the JSON lists token, latitude, longitude,
        // extraLifeliners and notificationsEnabled in that order.
        Map<String, Object> registration = new LinkedHashMap<>();
        registration.put("token", ServiceDependencies.getFcmService().getToken());
        // Without a known location, both coordinates are left out rather than sent as zero.
        if (location != null) {
            registration.put("latitude", location.getLatitude());
            registration.put("longitude", location.getLongitude());
        }
        registration.put("extraLifeliners", PreferencesHelper.getExtraLifeliners(context));
        registration.put("notificationsEnabled", PreferencesHelper.getNotificationsEnabled(context));
        String url = PreferencesHelper.getRegistrationServerUrl(context);
        // getBytes uses the default charset, which is UTF-8 on Android and matches the
        // Content-Type header.
        byte[] json = new Gson().toJson(registration).getBytes();

        // Each call starts its own thread, so overlapping calls post independently of each other.
        new Thread(() -> {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(json);
                }
                // getResponseCode sends the request and waits for the reply. Only a 200 answer
                // stores the location, and only when a location was sent.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK && location != null) {
                    PreferencesHelper.setLastActualLocationSentToService(new LocationSentToBackend(
                            location.getLatitude(), location.getLongitude(), System.currentTimeMillis()));
                }
                con.disconnect();
            }
            catch (Exception e) {
                // Any failure is logged with the URL, and nothing retries.
                Timber.e(e, "DeviceRegistrationService() - registration at %s failed", url);
            }
        }).start();
    }
}
