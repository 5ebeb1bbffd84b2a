/*
 * Unit tests of how pager and news view models present their fields: service and priority labels,
 * addresses, notification and database ids, distance and detail links. pm() builds a
 * PagerMessageViewModel with database id 5 and lets each test vary only the fields it checks.
 */
package nl.nl112.android.services_kt.repositories

import android.location.Location
import androidx.test.ext.junit.runners.AndroidJUnit4
import nl.nl112.android.data.PagerMessage
import nl.nl112.android.services_kt.repositories.news.models.*
import nl.nl112.android.services_kt.repositories.p2000.models.*
import nl.nl112.android.util.AppSettings.getDetailUrl
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PagerMessagePresentationTest {
    private fun pm(dienst: String = "AMB", prio: String? = null, region: String? = "A", straat: String? = "S",
                   zip: String? = "Z", caps: List<Long> = listOf(), pmeId: Long = 1) =
        PagerMessageViewModel(5, pmeId, "m", null, dienst, prio, region, straat, zip, null, null, caps, 0)

    @Test
    fun dienstAndPrio() {
        // A BRA message whose cap codes include 1420059 gets a label other than the plain service
        // name that B alone gives.
        assertEquals(listOf("Traumahelikopter (Lifeliner)", "Brandweer"),
            listOf(pm("BRA", caps = listOf(7, 1420059)), pm("B")).map { it.getDienst() })
        // Null and the unknown X are expected to fall back to the same label as A2.
        assertEquals(listOf("Gepaste spoed", "Besteld vervoer", "Hoge Spoed", "Spoed", "Gepaste spoed", "Geen spoed", "Gepaste spoed"),
            listOf(null, "B1", "BR0", "A1", "A2", "A3", "X").map { pm(prio = it).getPrio() })
        // " b2" shows that leading spaces and lower case are expected to be ignored.
        assertEquals(listOf("Met Gepaste Spoed", "Besteld Vervoer", "Met Spoed", "Zonder Spoed", "Met Gepaste Spoed"),
            listOf(null, " b2", "BR1", "A3", "X").map { pm(prio = it).prioMet })
        assertEquals("Ambulance Met Spoed", pm(prio = "A1").dienstAndPrio)
    }

    @Test
    fun addressAndStreetCity() {
        // A street holding the text null counts as missing and the zip takes its place; an empty
        // region gives an empty address even with street and zip set.
        assertEquals(listOf("A, S", "A, Z", "Z", ""), listOf(pm(), pm(straat = "null"), pm(region = null, straat = null),
            pm(region = "")).map { it.getAddress(false) })
        assertEquals("A, S, Z", pm().getAddress(true))
        assertEquals(listOf("S, A", "S"), listOf(pm(), pm(region = "null")).map { it.getStreetCity() })
    }

    @Test
    fun idsDistanceAndDetailUrl() {
        // Notification ids sit 4 above database ids for pager messages (5 gives 9) and 5 above for
        // news (5 gives 10); getDatabaseId reverses that.
        assertEquals(listOf(9L, 5L, 5L), listOf(pm().notificationId, pm().databaseId, PagerMessage.getDatabaseId(9)))
        val news = NewsMessageViewModel(5, "t", null, "u", null, null, null, listOf(), false, 0.0, 0.0)
        assertEquals(listOf(10L, 5L), listOf(news.notificationId, NewsMessageViewModel.getDatabaseId(10)))
        // With no latitude the distance is null rather than a number.
        assertNull(pm().getDistance(Location("")))
        val base = "https://app.alerts-portal.example/Detail/"
        // In the app link a missing region becomes y and a missing street z; pmeId 9999999 is
        // expected to get a link of a different form.
        assertEquals(listOf(base + "12345678/nederland/y/Dam", base + "10000000/nederland/A/z",
            "https://www.alerts-portal.example/alerts/details.aspx?pme=9999999"),
            listOf(pm(region = null, straat = "Dam", pmeId = 12345678), pm(straat = null, pmeId = 10000000),
                pm(pmeId = 9999999)).map { getDetailUrl(it) })
    }
}
