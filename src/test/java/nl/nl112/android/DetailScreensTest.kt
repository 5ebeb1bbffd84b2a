/*
 * Robolectric tests of the pager and news detail screens and of the image gallery. Each test
 * inserts rows straight into the app database with SQL and then opens the screen with an intent
 * filled by that screen's fillCallingIntent. texts returns the text of the given TextView ids, in
 * order.
 */
package nl.nl112.android

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View.MeasureSpec
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import nl.nl112.android.services_kt.repositories.AppDatabase
import nl.nl112.android.views.news.gallery.list.GalleryListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystem
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(AndroidJUnit4::class)
class DetailScreensTest {
    private val ctx get() = ApplicationProvider.getApplicationContext<Application112nl>()
    private fun sql(s: String, vararg a: Any) = AppDatabase.get(ctx).writableDatabase.execSQL(s, a)
    private fun <T : Activity> open(c: Class<T>, fill: (Intent) -> Unit) =
        Robolectric.buildActivity(c, Intent(ctx, c).also(fill)).setup().get()
    private fun texts(a: Activity, vararg ids: Int) = ids.map { a.findViewById<TextView>(it)!!.text.toString() }

    @Test fun pagerDetailShowsMessageAndMarksItRead() {
        sql("INSERT INTO pager_messages (id, pme_id, message, dienst, prio, region, straat, zip, cap_codes, timestamp) VALUES (?,?,?,?,?,?,?,?,?,?)",
            7, 70, "A1 Dam Amsterdam 13101", "AMB", "A1", "Amsterdam", "Dam", "1012JS", "", ShadowSystem.currentTimeMillis() / 1000 - 300)
        val a = open(ActivityMessageDetail::class.java) { ActivityMessageDetail.fillCallingIntent(it, 7, "N") }
        assertEquals(listOf("Ambulance Met Spoed", "A1 Dam Amsterdam 13101", "Amsterdam, Dam, 1012JS", "5 minutes ago"),
            texts(a, R.id.detail_dienst_prio, R.id.detail_message, R.id.detail_address, R.id.detail_age))
        // Opening the screen must have set is_read to 1 in the database.
        AppDatabase.get(ctx).readableDatabase.rawQuery("SELECT is_read FROM pager_messages WHERE id = ?", arrayOf("7"))
            .use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
    }

    @Test fun newsDetailShowsTitleCityAndBodyText() {
        sql("INSERT INTO news_messages (id, title, body, url, city) VALUES (?,?,?,?,?)",
            3, "Brand in woning", "<p>Grote <b>brand</b> &amp; rook</p>", "https://example.org/3", "Utrecht")
        val a = open(ActivityMessageDetailNews::class.java) { ActivityMessageDetailNews.fillCallingIntent(it, 3L, "N") }
        // The body's tags are removed and "&amp;" is decoded to "&".
        assertEquals(listOf("Brand in woning", "Utrecht", "Grote brand & rook"), texts(a, R.id.news_title, R.id.news_city, R.id.news_body))
        sql("DROP TABLE news_messages") // loading throws: the screen says so and closes
        assertTrue(open(ActivityMessageDetailNews::class.java) { ActivityMessageDetailNews.fillCallingIntent(it, 3L, "N") }.isFinishing)
    }

    @Test fun galleryShowsEachImageFullWidthAtItsAspectRatio() {
        // Writes two PNGs, 40x30 and 20x50, to the cache directory and refers to them by file URL.
        val urls = listOf(40 to 30, 20 to 50).map { (w, h) ->
            "file://" + File(ctx.cacheDir, "i$w.png").also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", it) }.path
        }
        // image_list stores the URLs separated by newlines.
        sql("INSERT INTO news_messages (id, title, url, image_list) VALUES (?,?,?,?)", 4, "T", "u", urls.joinToString("\n"))
        val list = open(GalleryListActivity::class.java) { GalleryListActivity.fillCallingIntent(it, 4L) }.findViewById<LinearLayout>(R.id.gallery_list)!!
        val spec = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY)
        fun sizes() = (0 until list.childCount).map { list.getChildAt(it)!!.run { measure(spec, spec); measuredWidth to measuredHeight } }
        // At a full width of 1080 each image keeps its aspect ratio: 1080*30/40 = 810 and
        // 1080*50/20 = 2700.
        val want = listOf(1080 to 810, 1080 to 2700)
        // The images load asynchronously, so the check is retried up to 100 times, 50 ms apart,
        // idling the main looper between tries.
        repeat(100) { if (sizes() != want) { Thread.sleep(50); shadowOf(getMainLooper()).idle() } }
        assertEquals(want, sizes())
    }
}
