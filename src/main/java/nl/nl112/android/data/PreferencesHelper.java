/*
 * Getters and setters over the default SharedPreferences, each with its own key and default.
 * Methods with a Context parameter read through that context; the rest use
 * Application112nl.getContext(), and both reach the same file. Object values are kept as Gson JSON
 * strings.
 */
package nl.nl112.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import nl.nl112.android.Application112nl;
import nl.nl112.android.R;
import nl.nl112.android.services.deviceregistration.models.LocationSentToBackend;

/**
 * The app's settings in the default SharedPreferences. Keys and defaults equal those of the
 * preferences in res/xml/settings_*.xml.
 */
@SuppressWarnings("deprecation")
public class PreferencesHelper {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences prefs() {
        return prefs(Application112nl.getContext());
    }

    public static boolean getNotificationsEnabled(Context context) {
        return prefs(context).getBoolean("nl112_notifications_enabled", true);
    }

    public static boolean getNotificationGrouping(Context context) {
        return prefs(context).getBoolean("nl112_notification_grouping", false);
    }

    public static boolean getRAWOnly(Context context) {
        return prefs(context).getBoolean("nl112_raw_only", false);
    }

    /**
     * A colour string in #AARRGGBB form.
     */
    public static String getLedBlinkColor() {
        return prefs().getString("nl112_led_color", "#FFFF0000");
    }

    public static boolean getNotificationVibrateEnabled() {
        return prefs().getBoolean("nl112_vibrate", true);
    }

    /**
     * Empty when no ringtone was chosen.
     */
    public static String getNotificationsRingtone() {
        return prefs().getString("nl112_ringtone", "");
    }

    public static boolean getNotificationNachtinstellingEnabled(Context context) {
        return prefs(context).getBoolean("nl112_night_enabled", false);
    }

    /**
     * Stored as hour:minute text. The defaults, 23:00 to 7:00, cross midnight, so the end can be
     * earlier in the day than the start, and the hour may have one digit.
     */
    public static String getNotificationNachtinstellingStart(Context context) {
        return prefs(context).getString("nl112_night_start", "23:00");
    }

    public static String getNotificationNachtinstellingEnd(Context context) {
        return prefs(context).getString("nl112_night_end", "7:00");
    }

    public static boolean getJsEnabled(Context context) {
        return prefs(context).getBoolean("nl112_news_javascript", true);
    }

    public static boolean getExtraLifeliners(Context context) {
        return prefs(context).getBoolean("nl112_extra_lifeliners_2", false);
    }

    public static String getRegistrationServerUrl(Context context) {
        // The fallback comes from a string resource, so this getter needs a Context.
        return prefs(context).getString("nl112_registration_server_url", context.getString(R.string.registration_server_url));
    }

    /**
     * defaultValue is unboxed, so a null default throws NullPointerException.
     */
    public static Long getLong(Context context, String key, Long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, Long value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static LocationSentToBackend getLastActualLocationSentToService() {
        String json = prefs().getString("nl112_location_sent_to_backend", null);
        // Null when nothing was ever stored; otherwise Gson rebuilds the object from the JSON that
        // setLastActualLocationSentToService wrote.
        return json == null ? null : new Gson().fromJson(json, LocationSentToBackend.class);
    }

    public static void setLastActualLocationSentToService(LocationSentToBackend location) {
        // Replaces the previous value; Gson serialises the object's private fields.
        prefs().edit().putString("nl112_location_sent_to_backend", new Gson().toJson(location)).apply();
    }

    public static String getLastGCMMessage() {
        return prefs().getString("nl112_last_gcm_message", "");
    }

    public static String getPushToken(Context context) {
        // Empty string when no token is stored.
        return prefs(context).getString("nl112_push_token", "");
    }
}
