/*
 * Round-trip tests that write rows with plain SQL and read them back through the repositories from
 * DependenciesKt. They check the last id, the order of the latest list, parsing of stored text
 * columns into lists and numbers, that an update changes only the updated row, and deletion. The
 * last assertion covers the HTML-stripping normalizer.
 */
package nl.nl112.android.services_kt.repositories

import androidx.test.core.app.ApplicationProvider.getApplicationContext
import androidx.test.ext.junit.runners.AndroidJUnit4
import nl.nl112.android.services_kt.DependenciesKt
import nl.nl112.android.services_kt.repositories.news.models.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RepositoryRoundTripTest {
    private fun sql(sql: String, vararg args: Any?) = AppDatabase.get(getApplicationContext()).writableDatabase.execSQL(sql, args)

    @Test
    fun pagerMessages() {
        // Ids 2 and 4 share timestamp 300; only id 3 gets cap codes and a latitude.
        for ((id, ts) in listOf(1L to 100L, 2L to 300L, 3L to 200L, 4L to 300L))
            sql("INSERT INTO pager_messages (id, pme_id, message, dienst, cap_codes, timestamp, latitude) VALUES (?, ?, 'm', 'AMB', ?, ?, ?)",
                id, id + 10, if (id == 3L) "120901,5" else "", ts, if (id == 3L) 52.1 else null)
        val repo = DependenciesKt.pagerMessageRepository
        assertEquals(4L, repo.getLastIdBlocking())
        // Newest timestamp first, with the tie at 300 expected as 4 before 2.
        assertEquals(listOf(4L, 2L, 3L, 1L), repo.getLatestBlocking().map { it.id })
        val vm = repo.getSingleBlocked(3)!!
        // pme_id is id + 10, and the comma-separated cap codes come back as longs.
        assertEquals(listOf(13L, 200L, 52.1, listOf(120901L, 5L)), listOf(vm.pmeId, vm.timeStampEpochSeconds, vm.latitude, vm.capCodes))
        vm.isRead = true
        repo.updateBlocking(vm)
        assertEquals(listOf(true, false), listOf(3L, 1L).map { repo.getSingleBlocked(it)!!.isRead })
    }

    @Test
    fun newsMessages() {
        sql("INSERT INTO news_messages (id, title, url, city, image_list, must_embed, latitude) VALUES (?, ?, 'u', ?, ?, 1, 52.0)",
            7, "Utrecht: Brand", "Utrecht", "a.jpg\nb.jpg")
        val repo = DependenciesKt.newsRepository
        val vm = repo.getSingleBlocking(7)!!
        // Image names are split on newlines, must_embed 1 reads as true, and the city prefix is
        // taken off the title.
        assertEquals(listOf(listOf("a.jpg", "b.jpg"), true, false, 52.0, "Brand"),
            listOf(vm.imageList, vm.mustEmbed, vm.isRead, vm.latitude, vm.getTitleWithoutLocation()))
        vm.isRead = true
        repo.updateBlocking(vm)
        assertTrue(repo.getSingleBlocking(7)!!.isRead)
        repo.deleteBlocking(7)
        assertNull(repo.getSingleBlocking(7))
        // Tags and the newline go, &amp; becomes &, and the result is expected to stop at 5
        // characters, so " c" is dropped.
        assertEquals("a & b", DependenciesKt.stringNormalizer.removeHtmlTags("<p>a &amp;\n <b>b</b></p> c", 5))
    }
}
