/*
 * Robolectric tests of the embedded news detail screen and of the interstitial pacing. open stores
 * a news row with id 7, launches the screen for the given id, and drains the main looper so posted
 * work finishes. click finds the first view showing a word, clicks it and returns the activity
 * that was started. The tests cover marking as read, loading the URL, deleting through the dialog,
 * the share and map intents, a missing or failing load, and the interval and time-out of
 * AdMobInterstitialManager.
 */
package nl.nl112.android

import android.app.*
import android.content.*
import android.os.Looper.getMainLooper
import android.view.View
import android.preference.PreferenceManager
import nl.nl112.android.services_kt.DependenciesKt
import nl.nl112.android.services_kt.repositories.AppDatabase
import nl.nl112.android.util.AdMobInterstitialManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivityMessageDetailNewsEmbedTest {
    val U = "https://n.example/7"
    val ctx get() = Application112nl.getContext()
    val repo get() = DependenciesKt.newsRepository

    fun open(id: Long): ActivityMessageDetailNewsEmbed {
        // Clears NotificationController's static instance by reflection, so no instance from an
        // earlier test is reused.
        NotificationController::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Row 7 is inserted whichever id is opened, so open(99) launches for an id that has no
        // row.
        AppDatabase.get(ctx).writableDatabase.execSQL("INSERT INTO news_messages(id,title,body,url,city,bron,latitude,longitude) VALUES(?,?,?,?,?,?,?,?)",
            arrayOf<Any>(7, "Amsterdam: Brand in woning", "<b>Vuur</b>", U, "Amsterdam", "NOS", 52.37, 4.89))
        val i = Intent(ctx, ActivityMessageDetailNewsEmbed::class.java).also { ActivityMessageDetailNewsEmbed.fillCallingIntent(it, id, "t") }
        return Robolectric.buildActivity(ActivityMessageDetailNewsEmbed::class.java, i).setup().get().also { shadowOf(getMainLooper()).idle() }
    }

    fun click(a: Activity, word: String): Intent {
        // Only the first match is clicked, so a word that appears in several views clicks
        // whichever one the view tree lists first.
        ArrayList<View>().also { a.window.decorView.findViewsWithText(it, word, View.FIND_VIEWS_WITH_TEXT) }[0].performClick()
        return shadowOf(a).nextStartedActivity
    }

    @Test fun opensMarksReadAndCancelsNotification() {
        // With the JavaScript preference off, the screen's WebView must come up with JavaScript
        // disabled.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("nl112_news_javascript", false).commit()
        val nm = ctx.getSystemService(NotificationManager::class.java)!!
        // Posts notification 14 so the test can check that opening the screen leaves no
        // notification active.
        nm.notify(14, Notification())
        val a = open(7)
        assertTrue(repo.getSingleBlocking(7)!!.isRead)
        val wv = a.findViewById<android.webkit.WebView>(R.id.webview)!!
        assertEquals(U, shadowOf(wv).lastLoadedUrl)
        assertFalse(wv.settings.javaScriptEnabled)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.comment_about_webview_ads)!!.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.comment_about_webview_js)!!.visibility)
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
    }

    @Test fun missingMessageExits() {
        val a = open(99)
        // Id 99 has no row, so the screen shows a toast and finishes.
        assertEquals("Dit 112 nieuwsbericht is inmiddels verwijderd.", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
        AppDatabase.get(ctx).writableDatabase.execSQL("DROP TABLE news_messages") // loading now throws
        assertTrue(Robolectric.buildActivity(ActivityMessageDetailNewsEmbed::class.java, a.intent).setup().get().isFinishing)
        // Two toasts are expected in total: one for the missing row and one for the failed load.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test fun deleteNeeKeepsJaDeletes() {
        val a = open(7)
        // The negative button runs first, so the message still exists for the positive run on the
        // same activity.
        for (yes in listOf(false, true)) {
            shadowOf(a).clickMenuItem(R.id.action_delete)
            val d = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Verwijderen", shadowOf(d).title)
            d.getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
            shadowOf(getMainLooper()).idle()
            assertEquals(yes, repo.getSingleBlocking(7) == null)
            assertEquals(yes, a.isFinishing)
        }
    }

    @Test fun shareLinksMapAndStreetView() {
        val a = open(7)
        val share = click(a, "Delen").getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("112 Nederland: Amsterdam - Brand in woning", share.getStringExtra(Intent.EXTRA_SUBJECT))
        // The text joins the URL, the body with its tags removed ("<b>Vuur</b>" becomes "Vuur"),
        // the source and an app link, separated by CRLF line breaks.
        assertEquals("$U\r\nVuur\r\n\r\nBron: NOS\r\n\r\nVia de 112 Nederland Android app: " +
            "https://play.google.com/store/apps/details?id=nl.nl112.android.pro", share.getStringExtra(Intent.EXTRA_TEXT))
        for (w in listOf("Mobiel", "Desktop")) click(a, w).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(U, it.dataString) }
        val map = click(a, "Kaart")
        assertEquals(ActivityMap::class.java.name, map.component!!.className)
        // The map screen built from the returned intent must load the same stored message.
        assertEquals(repo.getSingleBlocking(7), Robolectric.buildActivity(ActivityMap::class.java, map).setup().get().newsMessage)
        val sv = click(a, "Street View")
        // The coordinates are the stored latitude 52.37 and longitude 4.89.
        assertEquals("google.streetview:cbll=52.37,4.89", sv.dataString)
        assertEquals("com.google.android.apps.maps", sv.`package`)
    }

    @Test fun interstitialIntervalAndTimeOut() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With a null unit id nothing is requested, even at interval 1.
        assertFalse(AdMobInterstitialManager(ctx, null, 1, 0).tryShowInterstitial(a))
        val m = AdMobInterstitialManager(ctx, "unit", 3, 60000)
        // Interval 3 works as follows. Calls 1 and 2 only count up. Call 3 shows and resets the
        // count. Calls 4 and 5 count up again. Call 6 reaches 3 but falls within the 60000 ms
        // time-out, so it returns false without resetting the count.
        assertEquals(listOf(false, false, true, false, false, false), (1..6).map { m.tryShowInterstitial(a) })
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        // After one minute the time-out has passed and the count, now 4, still meets the interval,
        // so the seventh call shows.
        assertTrue(m.tryShowInterstitial(a))
    }
}
