/*
 * Robolectric tests at xhdpi of the 4x1 home-screen widget and of FontHelperLCDDot. A Factory2 set
 * before each test records every TextView the app inflates, and shown() reads the last four as the
 * lines most recently rendered. Messages go straight into the database, the widget is refreshed by
 * broadcast or refresh(), and the main looper is idled before reading. The font test checks the
 * singleton, the pixel size of a drawn bitmap, and that a later call without an activity reads its
 * bitmap back from a .wea cache file.
 */
package nl.nl112.android.widgets

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint.Align
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import nl.nl112.android.R
import nl.nl112.android.services_kt.repositories.AppDatabase
import nl.nl112.android.util.FontHelperLCDDot
import nl.nl112.android.views.ActivityMainTabbed
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "xhdpi")
class WidgetProvider4x1Test {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val lines = mutableListOf<TextView>()

    @Before
    fun captureLines() {
        // Only TextViews are built here; returning null for every other name lets the inflater
        // create those as usual.
        LayoutInflater.from(app).factory2 = object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, c: Context, a: AttributeSet) =
                if (name == "TextView") TextView(c, a).also { lines += it } else null
            override fun onCreateView(name: String, c: Context, a: AttributeSet) = onCreateView(null, name, c, a)
        }
    }

    private fun shown() = lines.takeLast(4).map { it.text.toString() }

    /**
     * The id doubles as pme_id and timestamp, so a higher id is the newer message.
     */
    private fun store(id: Long, message: String) = AppDatabase.get(app).writableDatabase.execSQL(
        "INSERT INTO pager_messages (id, pme_id, message, stripped_message, dienst, prio, region, straat, zip, cap_codes, timestamp)" +
            " VALUES (?, ?, ?, 'Brand woning', 'B', 'P 1', 'Utrecht', 'Dorpsstraat', '1234AB', '', ?)", arrayOf<Any>(id, id, message, id))

    @Test
    fun widgetShowsNewestMessageAndOpensMainScreen() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(WidgetProvider4x1::class.java, R.layout.widget_4x1_layout)
        val view = widgets.getViewFor(id)!!
        val image = view.findViewById<ImageView>(R.id.ivWidgetImage)!!
        assertNull(image.drawable) // no message yet

        // Only id 2, the newer one, is expected on screen.
        store(1, "oud"); store(2, "P 1 BRT-01 Brand woning")
        app.sendBroadcast(Intent(WidgetProvider4x1.BROADCAST_WIDGET_4X1_REFRESH).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        // "Brandweer Spoed: " (17 characters) plus the stripped message, region and street make 51
        // characters, cut into 24, 24 and 3 with the fourth line empty; the zip is not shown.
        assertEquals(listOf("Brandweer Spoed: Brand w", "oning, Utrecht, Dorpsstr", "aat", ""), shown())
        assertNotNull((image.drawable as BitmapDrawable).bitmap)

        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id) // the host rebuilds the widget from its last views
        // The click on the rebuilt view is still expected to open the main screen.
        widgets.getViewFor(id)!!.findViewById<View>(R.id.cWidgetContainer)!!.performClick()
        assertEquals(ActivityMainTabbed::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun rawMessageIsSplitInFourLinesOf24() {
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider4x1::class.java, R.layout.widget_4x1_layout)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("nl112_raw_only", true).commit()
        val abc = ('A'..'Z').joinToString("")
        // Raw texts of 4, 52 and 130 characters: the first fills one line, the second 24, 24 and
        // 4, and the third is cut after four full lines, 96 characters.
        for ((n, text) in listOf("kort", abc + abc, abc.repeat(5)).withIndex()) {
            store(n + 1L, text)
            WidgetProvider4x1.refresh(app)
            shadowOf(Looper.getMainLooper()).idle()
            // The text itself is the failure message, naming the case that broke.
            assertEquals(text, listOf(text.take(24), text.drop(24).take(24), text.drop(48).take(24), text.drop(72).take(24)), shown())
        }
    }

    @Test
    fun fontHelperDrawsAtSizesAndReadsCache() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val font = FontHelperLCDDot.getInstance(activity)
        // An activity and the application context give the same instance.
        assertSame(font, FontHelperLCDDot.getInstance(app))
        val d = font.createBitmapDrawable(app, activity, "112", Align.LEFT, 12, "#FF00FF00", Point(60, 20), 0f, 16f, false)
        assertEquals(listOf(120, 40), (d as BitmapDrawable).bitmap.run { listOf(width, height) }) // xhdpi: 2 px per sp
        val cacheFiles = { app.cacheDir.list()!!.count { it.endsWith(".wea") } }
        // Drawing the drawable is expected to write no cache file.
        assertEquals(0, cacheFiles())

        // This call, with its last flag true, is expected to write one .wea file.
        font.createBitmap(activity, "A", Align.CENTER, 12, "red", Point(30, 30), 15f, 20f, true)
        assertEquals(1, cacheFiles())
        // Without an activity nothing can be drawn: this bitmap comes from the cache file.
        val cached = font.createBitmap(null, "A", Align.CENTER, 12, "red", Point(30, 30), 15f, 20f, true)
        // Width 60 is the 30 units requested at 2 px each, read back from the file.
        assertEquals(60, cached.width)
    }
}
