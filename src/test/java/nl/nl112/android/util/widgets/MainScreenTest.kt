/*
 * Robolectric tests of the main tabbed screen, its pager-message list rows and the ad-inserting
 * adapter. setUp makes AsyncTasks run inline and stores two pager messages, which the first two
 * tests read after launch() has idled the main looper. The row helpers bind a P2000ItemAdapterItem
 * to a freshly inflated list item and flatten it into its five texts, the icon resource and the
 * message typeface style, so one list comparison covers a whole row.
 */
package nl.nl112.android.util.widgets

import android.content.Intent
import android.location.*
import android.os.Looper.getMainLooper
import android.preference.PreferenceManager.getDefaultSharedPreferences
import android.view.View
import android.widget.ArrayAdapter
import nl.nl112.android.*
import nl.nl112.android.R.drawable.*
import nl.nl112.android.services_kt.repositories.AppDatabase
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModel as VM
import nl.nl112.android.views.ActivityMainTabbed
import nl.nl112.android.views.adapters.IAdapterItem
import nl.nl112.android.views.p2000.P2000ListFragment
import nl.nl112.android.views.p2000.adapteritems.P2000ItemAdapterItem as AI
import nl.nl112.android.views.p2000.viewholders.P2000ItemViewHolder as VH
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication as app
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

private val now get() = ShadowSystem.currentTimeMillis() / 1000
/**
 * now follows Robolectric's clock in seconds, so age counts seconds back from it; every message
 * gets prio A1, region Ut and a position at 52.0, 5.0.
 */
private fun pm(id: Long = 1, t: String? = "x", d: String = "B", c: List<Long> = listOf(), age: Long = 0) =
    VM(id, 1, "RAW", t, d, "A1", "Ut", null, null, 52.0, 5.0, c, now - age)
private fun loc(lat: Double) = Location("gps").apply { latitude = lat; longitude = 5.0 }
/**
 * A row whose message has no typeface ends in null rather than a style number.
 */
private fun row(v: View) = VH(v).run { listOf(row_message, row_address, row_distance, row_time, row_prio).map { "${it.text}" } +
    shadowOf(icon_hdi.drawable).createdFromResId + row_message.typeface?.style }
private fun row(vm: VM?, lat: Double? = null) = View.inflate(app(), R.layout.listitem_pme, null)
    .also { AI(vm, lat?.let(::loc)).bindViewHolder(VH(it), false) }.let(::row)
private fun launch() = Robolectric.buildActivity(ActivityMainTabbed::class.java).setup().get().also { shadowOf(getMainLooper()).idle() }
private fun ActivityMainTabbed.list() = supportFragmentManager.findFragmentById(R.id.p2000_list_fragment) as P2000ListFragment

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before fun setUp() {
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // Positional insert filling every column in table order; the rows differ in age (three
        // hours against 20 seconds), in latitude (only id 1 has one) and in the last value, 1 for
        // id 1 and 0 for id 2.
        val sql = "INSERT INTO pager_messages VALUES(?,1,'RAW',?,?,'P 1',?,?,NULL,?,5.0,'',?,?)"
        AppDatabase.get(app()).writableDatabase.run { execSQL(sql, arrayOf<Any?>(1, "Brand woning", "B", "Ams", "Dam", 52.0, now - 3 * 3600, 1))
            execSQL(sql, arrayOf<Any?>(2, null, "A", "Ut", null, null, now - 20, 0)) }
    }

    @Test fun appStartShowsMessages() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app().getSystemService(LocationManager::class.java)).setLastKnownLocation("gps", loc(52.1))
        // Newest first: id 2 has no latitude and so an empty distance, while id 1 at 52.0 against
        // the fix at 52.1 is expected as 11 km; the leading 1 is the expected count of planted
        // Timber trees.
        assertEquals(listOf(1, "Ambulance Met Spoed", "Ut", "", "< 1 min.", "Spoed", ic_amb_light, 1, "Brand woning", "Ams, Dam", "11 km",
            "3 uur", "Spoed", ic_bra_light, null), launch().list().listView.run { listOf(timber.log.Timber.treeCount()) + (0..1).flatMap { row(adapter.getView(it, null, this)) } })
    }

    @Test fun wizardMenuListEditsAndRowTap() {
        // Launch is expected to start the startup wizard first; the settings menu item then starts
        // the settings screen.
        val a = launch(); val s = shadowOf(a); val w = s.nextStartedActivity
        s.clickMenuItem(R.id.action_settings)
        val m = s.nextStartedActivity; val f = a.list()
        fun ids() = f.currentList.map { it.id } + f.listAdapter!!.run { (0 until count).map { ((getItem(it) as Map<*, *>)["li"] as VM).id } }
        // From [2, 1], moving and removing leave [2], and adding 7 gives [2, 7] in both the
        // fragment's list and its adapter.
        f.moveItem(0, 1); f.removeItem(0); f.addItem(pm(7))
        val edited = ids()
        // Tapping position 1 opens the detail screen for message 7.
        f.listView.run { performItemClick(null, 1, adapter.getItemId(1)) }
        val e = Intent(a, ActivityMessageDetail::class.java).also { ActivityMessageDetail.fillCallingIntent(it, 7, "L") }.toUri(0)
        val t = s.nextStartedActivity.toUri(0)
        // Reloading drops the local edits and shows stored rows 2 and 1 again.
        f.reloadData(null); shadowOf(getMainLooper()).idle()
        assertEquals(listOf(".views.startupWizard.StartupWizardActivity", ".ActivitySettings", e, 2L, 7L, 2L, 7L, 2L, 1L, 2L, 1L), listOf(w, m).map { it.component?.shortClassName } + t + edited + ids())
    }

    @Test fun rowRulesAndConvert() {
        // A blank stripped message falls back to service and priority; 52.005 is about half a
        // kilometre from 52.0 and shows 500 mtr, while 57.0, about 550 km off, gives no distance.
        assertEquals(listOf("Brandweer Met Spoed", "500 mtr", ""), listOf(row(pm(t = " "))[0]) + listOf(52.005, 57.0).map { row(pm(), it)[2] })
        // Ages are minutes plus 5 seconds: 36 hours shows one day, 10 days rounds down to one week
        // and 30 days to four weeks.
        assertEquals(listOf("5 min.", "1 dag", "3 dagen", "1 week", "4 weken."), listOf(5L, 36 * 60, 3 * 1440, 10 * 1440, 30 * 1440).map { row(pm(age = it * 60 + 5))[3] })
        assertEquals(listOf(ic_lli_light, ic_pol_light, ic_oth_light), listOf(row(pm(c = listOf(120901)))[5]) + listOf("P", "X").map { row(pm(d = it))[5] })
        // With the raw-only preference the row shows the raw message instead of the stripped text.
        getDefaultSharedPreferences(app()).edit().putBoolean("nl112_raw_only", true).commit()
        assertEquals("RAW", row(pm())[0])
        val o = object : IAdapterItem<Int, Any> { override fun getItemData() = 1; override fun bindViewHolder(h: Any, u: Boolean) {}; override fun getLayout() = 0 }
        // convert keeps only P2000ItemAdapterItem entries holding a message, dropping other item
        // types and the null one.
        assertEquals(listOf(5L), AI.convert(listOf(AI(pm(5), null), o, AI(null, null))).map { it.id })
    }

    @Test fun adRowArithmetic() {
        // With these arguments and 20 items, the 20 rows of view type 0 map back to items 0 to 19
        // in order, the other types sit at 2, 5 and 8, and the row at 5 is not enabled.
        val a = AdvertisingAdapter("u", 2, 2, 3, app(), ArrayAdapter(app(), 0, (0 until 20).toList()))
        val (items, ads) = (0 until a.count).partition { a.getItemViewType(it) == 0 }
        assertEquals(listOf(listOf(2, 5, 8), (0 until 20).toList(), false), listOf(ads, items.map { a.getItem(it) }, a.isEnabled(5)))
    }
}
