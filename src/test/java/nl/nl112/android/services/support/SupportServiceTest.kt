/*
 * Robolectric tests for the support screen's status text, its email hand-off and the network
 * reachability check. getMessage swaps in PlaceGeocoder for the Geocoder, then changes permission,
 * last known locations and stored preferences step by step, rereading the message after each
 * change. sendEmail checks which activity is started, depending on whether any installed activity
 * accepts mail intents. isInternetAccessible runs a local HTTP server plus a port with no
 * listener, and pumps the main looper until each callback arrives.
 */
package nl.nl112.android.services.support

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.*
import android.location.LocationManager.*
import android.os.Looper
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import nl.nl112.android.data.PreferencesHelper
import nl.nl112.android.services.deviceregistration.models.LocationSentToBackend
import nl.nl112.android.services.network.NetworkService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import java.net.*
import java.util.Locale

/**
 * Used by getMessage in place of Geocoder: a latitude above 50 gives one address with a locality,
 * anything else an empty list, so only the fix at 52.1 gets a place name.
 */
@Implements(Geocoder::class)
class PlaceGeocoder {
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int) =
        if (lat > 50) listOf(Address(Locale.ROOT).apply { locality = "Utrecht" }) else emptyList()
}

@RunWith(AndroidJUnit4::class)
class SupportServiceTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    @Config(shadows = [PlaceGeocoder::class])
    fun getMessage() {
        // Builds a new service on each call, so every assertion reads the state as it is at that
        // moment.
        val msg = { SupportService().message }
        assertTrue(msg().startsWith("<uw bericht>\n\nToestelgegevens\nApparaat: "))
        assertTrue(msg().endsWith("\n\nStatusgegevens\nGoogle Maps: false\nActuele Locatie: Onbekend\n" +
                "Act. Loc. bekend bij service: Onbekend\nGCM Code: Niet beschikbaar\nLast Message: \n"))

        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        fun fix(p: String, lat: Double, t: Long) = lm.setLastKnownLocation(p, Location(p).apply { latitude = lat; longitude = 5.2; time = t })
        // The network fix (time 2000) is newer than the GPS fix (time 1000).
        lm.setProviderEnabled(NETWORK_PROVIDER, true); fix(GPS_PROVIDER, 52.1, 1000); fix(NETWORK_PROVIDER, 1.5, 2000)
        assertTrue(msg().contains("Actuele Locatie: Onbekend\n")) // no permission
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app).edit()
        prefs.putString("nl112_push_token", "0123456789abcdef").putString("nl112_last_gcm_message", "hallo").commit()
        PreferencesHelper.setLastActualLocationSentToService(LocationSentToBackend(52.0, 4.0, 0))
        var m = msg()
        // Once the permission is granted, the newer network fix is shown; its latitude 1.5 is not
        // above 50, so only coordinates appear.
        assertTrue(m, m.contains("Actuele Locatie: (1.5, 5.2)\nAct. Loc. bekend bij service: (52.0, 4.0) op "))
        // A 16-character push token is still expected to show as unavailable.
        assertTrue(m, m.endsWith("GCM Code: Niet beschikbaar\nLast Message: hallo\n"))

        fix(GPS_PROVIDER, 52.1, 3000)
        prefs.putString("nl112_push_token", "0123456789abcdefXYZ12345").commit()
        m = msg()
        // GPS at time 3000 is now newest and gets the locality; the 24-character token is expected
        // as three dots plus its last eight characters.
        assertTrue(m, m.contains("Actuele Locatie: Utrecht (52.1, 5.2)\n") && m.contains("GCM Code: ...XYZ12345\n"))
    }

    @Test
    fun sendEmail() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SupportService().sendEmail(activity, "tekst")
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action) // no mail app: the plain-text status

        val mail = ComponentName("org.mail", "org.mail.Compose")
        // An activity whose filter takes ACTION_SEND with message/rfc822 in the default category
        // makes a mail app resolvable for the second call.
        shadowOf(app.packageManager).run { addActivityIfNotPresent(mail)
            addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND, "message/rfc822").apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
        SupportService().sendEmail(activity, "tekst")
        val i = shadowOf(activity).nextStartedActivity
        assertEquals(listOf("support@app-support.example", "Supportvraag: <uw vraag>", "tekst"), listOf(
            i.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single(), i.getStringExtra(Intent.EXTRA_SUBJECT), i.getStringExtra(Intent.EXTRA_TEXT)))
    }

    @Test
    fun isInternetAccessible() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Each reply is headers only (length -1 means no body); the Location header matters only
        // on the 302 path.
        server.createContext("/") { ex ->
            val code = mapOf("/ok" to 200, "/missing" to 404, "/moved" to 302)[ex.requestURI.path]!!
            ex.responseHeaders.add("Location", "/ok"); ex.sendResponseHeaders(code, -1); ex.close()
        }
        server.start()
        // Binds a free port and closes it at once, so a connection there is expected to be
        // refused.
        val refused = ServerSocket(0, 0, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        fun check(url: String): Boolean? {
            var result: Boolean? = null
            NetworkService().isInternetAccessible(app, url) { result = it }
            val end = System.currentTimeMillis() + 10_000
            // The result comes through a callback, so the loop idles the main looper for up to 10
            // seconds; null means no answer in time.
            while (result == null && System.currentTimeMillis() < end) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
            return result
        }
        val base = "http://127.0.0.1:${server.address.port}"
        // Only the 200 counts as accessible: the 404, the 302 whose target answers 200 and the
        // refused port all give false.
        try { assertEquals(listOf(true, false, false, false), listOf("$base/ok", "$base/missing", "$base/moved", "http://127.0.0.1:$refused/").map(::check)) }
        finally { server.stop(0) }
    }
}
