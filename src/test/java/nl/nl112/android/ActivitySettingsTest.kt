/*
 * Robolectric tests of the settings screen. The activity is built lazily on the first use of a.
 * click taps a preference by finding its position in the root adapter and then drains the main
 * looper. The tests check the stored defaults and the preference count, the warning dialog when
 * the extra option is enabled, the system settings intents, and that leaving the screen sends the
 * token, location and options to a local registration server stub.
 */
package nl.nl112.android

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper.getMainLooper
import android.preference.PreferenceManager
import android.provider.Settings
import androidx.test.ext.junit.runners.AndroidJUnit4
import nl.nl112.android.data.PreferencesHelper
import nl.nl112.android.services.notification.NotificationChannelService
import nl.nl112.android.stubs.RegistrationServerStub
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@Suppress("DEPRECATION")
@RunWith(AndroidJUnit4::class)
class ActivitySettingsTest {
    private val controller by lazy { Robolectric.buildActivity(ActivitySettings::class.java).setup() }
    private val a by lazy { controller.get() }

    private fun click(key: String) {
        val adapter = a.preferenceScreen.rootAdapter
        // onItemClick needs a list position, so the preference is located by identity in the root
        // adapter. first throws if the key is not on the top level.
        a.preferenceScreen.onItemClick(a.listView, null, (0 until adapter.count).first { adapter.getItem(it) === a.findPreference(key) }, 0)
        shadowOf(getMainLooper()).idle()
    }

    @Test fun opensGcmOreoWithAllPreferencesAndDefaults() {
        val defaults = mapOf("nl112_notifications_enabled" to true, "nl112_notification_grouping" to false, "nl112_raw_only" to false,
            "nl112_extra_lifeliners_2" to false, "nl112_led_color" to "#FFFF0000", "nl112_vibrate" to true, "nl112_night_enabled" to false,
            "nl112_night_start" to "23:00", "nl112_night_end" to "7:00", "nl112_news_javascript" to true,
            "nl112_registration_server_url" to "https://registration.app-support.example/api/devices")
        // Only the listed keys are compared, so other stored preferences do not affect the result.
        assertEquals(defaults, a.preferenceScreen.sharedPreferences.all.filterKeys { it in defaults })
        listOf("nl112_ringtone", "nl112_notification_settings_oreo", "nl112_location_permission").forEach { assertNotNull(it, a.findPreference(it)) }
        // getPreferenceCount counts only the direct children of the root screen.
        assertEquals(14, a.preferenceScreen.preferenceCount)
    }

    @Test fun lifelinersOnWarnsOffDoesNot() {
        click("nl112_extra_lifeliners_2")
        assertTrue(PreferencesHelper.getExtraLifeliners(a))
        // Turning the option on shows a dialog. After that dialog is dismissed, turning the option
        // off must leave the latest dialog not showing, which means no new dialog was opened.
        assertEquals("Lifeliners", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        click("nl112_extra_lifeliners_2")
        assertFalse(PreferencesHelper.getExtraLifeliners(a))
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test fun itemsOpenAndroidSettings() {
        val app = shadowOf(a.application)
        // When notifications are permitted, the item opens the channel's settings. When they are
        // denied, it opens the app-level notification settings instead.
        app.grantPermissions(POST_NOTIFICATIONS)
        click("nl112_notification_settings_oreo")
        val channel = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.action)
        assertEquals(NotificationChannelService.CHANNEL_ID, channel.getStringExtra(Settings.EXTRA_CHANNEL_ID))
        app.denyPermissions(POST_NOTIFICATIONS)
        click("nl112_notification_settings_oreo")
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(a).nextStartedActivity.action)
        click("nl112_location_permission")
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).nextStartedActivity.action)
    }

    @Test fun resumeSendsHitAndLeavingRegistersAtServer() {
        val server = RegistrationServerStub(0)
        try {
            val app = Application112nl.getContext() as Application112nl
            // commit writes the values synchronously, so they are stored before the screen reads
            // them.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("nl112_push_token", "tok-1").putBoolean("nl112_extra_lifeliners_2", true)
                .putString("nl112_registration_server_url", "http://127.0.0.1:${server.port}/api/devices").commit()
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
            // This last known GPS fix at 52.5, 4.25 is the location the registration is expected
            // to carry.
            shadowOf(app.getSystemService(LocationManager::class.java))
                .setLastKnownLocation(GPS_PROVIDER, Location(GPS_PROVIDER).apply { latitude = 52.5; longitude = 4.25; time = 1 })
            // Opening the screen must already have sent exactly one tracker hit, whose "&cd" value
            // is the activity name.
            assertEquals("ActivitySettings", (a.application as Application112nl).adMobTracker.sentHits.single()["&cd"])
            // Pausing the screen starts the registration, which completes in the background, so
            // the test polls for its result.
            controller.pause()
            val until = System.currentTimeMillis() + 10000
            // Polls every 20 ms, for up to 10 seconds, until a sent location is stored.
            while (PreferencesHelper.getLastActualLocationSentToService() == null && System.currentTimeMillis() < until) Thread.sleep(20)
            assertTrue(PreferencesHelper.getLastActualLocationSentToService().toString().startsWith("(52.5, 4.25)"))
            val body = server.registrations.single()
            // The JSON body is checked by substring, so field order does not matter.
            listOf("\"token\":\"tok-1\"", "\"latitude\":52.5", "\"longitude\":4.25", "\"extraLifeliners\":true", "\"notificationsEnabled\":true")
                .forEach { assertTrue(body, body.contains(it)) }
        } finally {
            // Stops the stub even when an assertion fails.
            server.stop()
        }
    }
}
