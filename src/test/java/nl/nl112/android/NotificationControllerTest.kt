/*
 * Tests of NotificationController against Robolectric's notification manager. The helpers build
 * pager and news view models and read back a notification's title, ticker and text, the activity
 * and id its tap opens, and the active ids. at() moves the local clock. The tests cover ungrouped
 * and grouped pager notifications, news notifications of each kind, the channel, LED and raw-text
 * rules, disabled notifications, and a night window that crosses midnight.
 */
package nl.nl112.android

import android.app.Notification.FLAG_SHOW_LIGHTS
import android.app.NotificationManager
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import nl.nl112.android.services.ServiceDependencies
import nl.nl112.android.services_kt.repositories.news.models.NewsMessageViewModel
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * The grouped pager notification is expected under this id.
 */
private const val G = Int.MAX_VALUE - 1 // group id

@RunWith(AndroidJUnit4::class)
class NotificationControllerTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application112nl>()
    private val nm = ctx.getSystemService(NotificationManager::class.java)!!
    private val c = NotificationController()

    /**
     * Resets the default time zone after at() has changed it, so later tests see the real zone.
     */
    @After fun restoreTz() = TimeZone.setDefault(null)

    private fun pref(vararg kv: Pair<String, Any>) = PreferenceManager.getDefaultSharedPreferences(ctx).edit().apply {
        kv.forEach { (k, v) -> if (v is Boolean) putBoolean(k, v) else putString(k, v as String) } }.commit()
    private fun pager(id: Long) = PagerMessageViewModel(id, id, "raw $id", "kort $id", "BRA", null,
        "Ede", "W$id", null, null, null, listOf(), 0)
    private fun news(id: Long, embed: Boolean, images: Int) = NewsMessageViewModel(id, "Titel", null, "u",
        null, "Adres", null, List(images) { "i$it" }, embed, 0.0, 0.0)
    private fun n(id: Int) = shadowOf(nm).getNotification(id)
    // title|ticker|text
    private fun shown(id: Int) = n(id).run { "${extras["android.title"]}|$tickerText|${extras["android.text"]}" }
    // tapped activity + id extra
    private fun tap(id: Int, key: String = "nl.nl112.android.newsmessage.id") = shadowOf(n(id).contentIntent)
        .savedIntents.last().run { "${component!!.shortClassName.substringAfterLast('.')} ${getLongExtra(key, 0)}" }
    private fun ids() = shadowOf(nm).activeNotifications.map { it.id }.sorted()
    // sets the local clock to hhmm:30 via the default time zone
    private fun at(hhmm: Int) = TimeZone.setDefault(SimpleTimeZone(
        ((hhmm / 100 * 60 + hhmm % 100) * 60 + 30) * 1000 - (System.currentTimeMillis() % 86400000).toInt(), "T"))

    @Test fun pagerMessagesUngrouped() {
        c.notifyPagerMessages(listOf(pager(5), pager(6)))
        // Pager ids 5 and 6 are shown as 9 and 11, that is, twice the id minus one.
        assertEquals(listOf(9, 11), ids())
        assertEquals("Brandweer naar W5, Ede |Brandweer naar W5, Ede |kort 5", shown(9))
        assertEquals("ActivityMessageDetail 5", tap(9, "nl.nl112.android.pagermessage.id"))
    }

    @Test fun pagerMessagesGrouped() {
        pref("nl112_notification_grouping" to true)
        c.notifyPagerMessage(pager(1))
        assertEquals("Brandweer naar W1, Ede ", n(G).tickerText)
        c.notifyPagerMessages(listOf(pager(2), pager(3)))
        assertEquals(listOf(G), ids())
        // The count includes message 1 from before, and the text names the first message of the
        // new batch.
        assertEquals("3 nieuwe 112 meldingen|3 nieuwe 112 meldingen|o.a. Brandweer naar W2, Ede ", shown(G))
        assertEquals("ActivityMainTabbed 0", tap(G))
        c.clearGroupedPagerMessageNotification()
        assertEquals(listOf<Int>(), ids())
        c.notifyPagerMessage(pager(4)) // counter back at 1
        assertEquals("Brandweer naar W4, Ede ", n(G).tickerText)
    }

    @Test fun newsMessages() {
        val vms = listOf(news(1, false, 1), news(2, true, 0), news(3, true, 2))
        // Three kinds are tested. Not embedded with one image opens the news detail. Embedded with
        // no images opens the embedded view. Embedded with two images opens the gallery.
        vms.zip(listOf("ActivityMessageDetailNews", "ActivityMessageDetailNewsEmbed", "GalleryListActivity")).forEach { (vm, cls) ->
            c.notifyNewsMessage(vm)
            val id = vm.notificationId.toInt()
            assertEquals("Titel|Titel|Adres", shown(id))
            assertEquals("$cls ${vm.id}", tap(id))
        }
        c.removeNotification(vms[0])
        c.clearNotificationWithId(vms[1].notificationId)
        // Id 6 belongs to the third message, which is the only one left.
        assertEquals(listOf(6), ids())
    }

    @Test fun rules() {
        c.notifyPagerMessage(pager(1))
        val ch = ServiceDependencies.getNotificationChannelService().getOrCreateNotificationChannel()
        assertEquals(ch.id, n(1).channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(ch.id).importance)
        assertEquals(FLAG_SHOW_LIGHTS, n(1).flags and FLAG_SHOW_LIGHTS) // LED on
        // A fully transparent LED color turns the light off, and raw-only puts the raw text in all
        // three fields.
        pref("nl112_led_color" to "#00000000", "nl112_raw_only" to true)
        c.notifyPagerMessage(pager(2))
        assertEquals(0, n(3).flags and FLAG_SHOW_LIGHTS)
        assertEquals("raw 2|raw 2|raw 2", shown(3))
        pref("nl112_notifications_enabled" to false)
        c.notifyPagerMessage(pager(3))
        // With notifications disabled, pager(3), which would take id 5, is not posted.
        assertEquals(listOf(1, 3), ids())
    }

    @Test fun nightWindowWrapsMidnight() {
        pref("nl112_night_enabled" to true, "nl112_night_start" to "23:00", "nl112_night_end" to "7:00")
        // 0030, 2300 and 0700 fall in the 23:00 to 7:00 window, while 0701 and 2259 do not. at()
        // sets seconds to 30, so 700 is 07:00:30 and is still suppressed.
        listOf(30, 2300, 700, 701, 2259).forEach { at(it); c.notifyPagerMessage(pager(it.toLong())) }
        // Only 701 and 2259 are shown, under ids 1401 and 4517.
        assertEquals(listOf(701, 2259).map { it * 2 - 1 }, ids())
    }
}
