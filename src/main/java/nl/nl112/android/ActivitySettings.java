/*
 * Builds the settings screen from one of four preference XML resources, chosen by app flavor and
 * Android version. It then wires click handlers that send the user to system screens for
 * notification and location settings. On Oreo and later, the notification entry opens the app's
 * channel settings when notifications are allowed, and the app-level notification page otherwise.
 * Outside the news-only flavor, turning on the lifeliner option shows an informational dialog.
 * Each resume sends a screen-view hit to the analytics tracker, and each pause tells the event
 * handler service that the registration settings may have changed.
 */
package nl.nl112.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import nl.nl112.android.data.DialogHelper;
import nl.nl112.android.services.ServiceDependencies;
import nl.nl112.android.util.AppSettings;

@SuppressWarnings("deprecation")
public class ActivitySettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findPreference call; a key missing from the chosen resource makes
        // findPreference return null.
        addPreferencesFromResource(getPreferenceResource());

        // The same version check makes getPreferenceResource pick an _oreo resource, so this
        // handler's lookup happens only when that resource is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setOreoNotificationSettingsHandling();
        }
        setLocationPermissionClickHandling();

        // The lifeliner preference is looked up and wired only outside the news-only flavor.
        if (AppSettings.getAppFlavor() != AppSettings.AppFlavor.NewsOnlyFree) {
            CheckBoxPreference prefExtraLifeliner = (CheckBoxPreference)findPreference("nl112_extra_lifeliners_2");

            prefExtraLifeliner.setOnPreferenceChangeListener((preference, newValue) -> {
                // The dialog appears only when the option is turned on. Returning true lets the
                // new value be saved in both directions.
                if ((Boolean)newValue) {
                    DialogHelper.showDialog(this, "Lifeliners", "LET OP: U ontvangt vanaf nu meldingen van alle lifeliners in heel Nederland.", "OK");
                }
                return true;
            });
        }
    }

    /**
     * Example: the news-only flavor on API 26 or later gets settings_news_only_oreo, and any other
     * flavor below API 26 gets settings_gcm.
     */
    private int getPreferenceResource() {
        if (AppSettings.getAppFlavor() == AppSettings.AppFlavor.NewsOnlyFree) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return R.xml.settings_news_only_oreo;
            }

            return R.xml.settings_news_only;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return R.xml.settings_gcm_oreo;
        }

        return R.xml.settings_gcm;
    }

    private void setOreoNotificationSettingsHandling() {
        // On Oreo+ the preference opens the Android notification settings
        PreferenceScreen notifSettings = getMyPreferenceScreen("nl112_notification_settings_oreo");

        notifSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // When notifications are not permitted, the app-level notification page opens
                // instead of the channel page.
                if (hasPushNotificationPermission()) {
                    openAndroidNotificationSettings();
                }
                else {
                    openAndroidNotificationsPermissionSettings();
                }
                return true;
            }
        });
    }

    private void setLocationPermissionClickHandling() {
        PreferenceScreen locationPermission = getMyPreferenceScreen("nl112_location_permission");

        locationPermission.setOnPreferenceClickListener(preference -> {
            openAndroidLocationPermissionSettings();
            return true;
        });
    }

    private PreferenceScreen getMyPreferenceScreen(String key) {
        return (PreferenceScreen)findPreference(key);
    }

    private boolean hasPushNotificationPermission() {
        // Before TIRAMISU this reports the permission as held. From TIRAMISU on, POST_NOTIFICATIONS
        // is queried.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        int check = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.POST_NOTIFICATIONS);
        return check == PackageManager.PERMISSION_GRANTED;
    }

    private void openAndroidLocationPermissionSettings() {
        // Opens the system location source settings and adds the app package as an extra.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }

    private void openAndroidNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        // getOrCreateNotificationChannel supplies a channel id for the settings page to open,
        // creating the channel if needed.
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, ServiceDependencies.getNotificationChannelService().getOrCreateNotificationChannel().getId());
        startActivity(intent);
    }

    private void openAndroidNotificationsPermissionSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the system settings screens opened above.
        writeAdMobAnalyticsHit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when a system settings screen is opened, so settings
        // changes are reported even if the user comes back here.
        ServiceDependencies.getEventHandlerService().localDeviceRegistrationSettingsChanged();
    }

    private void writeAdMobAnalyticsHit() {
        Tracker tracker = ((Application112nl)getApplication()).getAdMobTracker();
        tracker.setScreenName("ActivitySettings");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
