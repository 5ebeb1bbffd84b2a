/*
 * Reads, updates and deletes rows of the news_messages table, mapping a row to
 * NewsMessageViewModel.
 */
package nl.nl112.android.services_kt.repositories.news

import nl.nl112.android.Application112nl
import nl.nl112.android.services_kt.repositories.*
import nl.nl112.android.services_kt.repositories.news.models.NewsMessageViewModel

class NewsRepository : INewsRepository {

    // Resolved per call: the application (and so the database) may have been replaced.
    private val db get() = AppDatabase.get(Application112nl.getContext())

    /**
     * A null title or url becomes "", and NULL coordinates become 0.0. image_list is split on
     * newlines with blanks dropped, so "a\n\nb" gives [a, b]. use closes the cursor even when an
     * exception is thrown.
     */
    override fun getSingleBlocking(id: Long): NewsMessageViewModel? =
        db.readableDatabase.rawQuery("SELECT * FROM news_messages WHERE id = ?", arrayOf(id.toString())).use { c ->
            if (!c.moveToFirst()) null else NewsMessageViewModel(c.lng("id"), c.str("title") ?: "", c.str("body"),
                c.str("url") ?: "", c.str("city"), c.str("address_text"), c.str("bron"),
                c.str("image_list")?.split('\n')?.filter { it.isNotBlank() } ?: emptyList(), c.lng("must_embed") != 0L,
                c.dbl("latitude") ?: 0.0, c.dbl("longitude") ?: 0.0, c.lng("is_read") != 0L)
        }

    /**
     * Writes only is_read, for the row with vm.id.
     */
    override fun updateBlocking(vm: NewsMessageViewModel) = db.setRead("news_messages", vm.id, vm.isRead)

    override fun deleteBlocking(id: Long) {
        // Deleting an id that has no row changes nothing.
        db.writableDatabase.delete("news_messages", "id = ?", arrayOf(id.toString()))
    }
}
