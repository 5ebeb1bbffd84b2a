/*
 * Reads pager messages newest first and stores their read flag. All three reads share one query
 * that adds an optional WHERE clause and binds LIMIT as the last argument.
 */
package nl.nl112.android.services_kt.repositories.p2000

import android.database.Cursor
import nl.nl112.android.Application112nl
import nl.nl112.android.services_kt.repositories.*
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModel
import nl.nl112.android.util.AppSettings

class PagerMessageRepository : IPagerMessageRepository {

    // Resolved per call: the application (and so the database) may have been replaced.
    private val db get() = AppDatabase.get(Application112nl.getContext())

    /**
     * No WHERE clause and a limit of 1 give the id of the newest row; ties on timestamp go to the
     * larger id.
     */
    override fun getLastIdBlocking(): Long? = query("", arrayOf("1")).firstOrNull()?.id

    /**
     * Arguments follow placeholder order: the id for WHERE, then "1" for LIMIT.
     */
    override fun getSingleBlocked(id: Long): PagerMessageViewModel? = query("WHERE id = ?", arrayOf(id.toString(), "1")).firstOrNull()

    override fun getLatestBlocking(): List<PagerMessageViewModel> = query("", arrayOf(AppSettings.MAX_MESSAGES_TO_STORE.toString()))

    override fun updateBlocking(vm: PagerMessageViewModel) = db.setRead("pager_messages", vm.id, vm.isRead)

    /**
     * toList runs inside use, so every row is read before the cursor closes. generateSequence
     * stops at the first null, which comes when moveToNext finds no more rows.
     */
    private fun query(where: String, args: Array<String>): List<PagerMessageViewModel> =
        db.readableDatabase.rawQuery("SELECT * FROM pager_messages $where ORDER BY timestamp DESC, id DESC LIMIT ?", args).use { c ->
            generateSequence { if (c.moveToNext()) read(c) else null }.toList()
        }

    /**
     * cap_codes is split on commas, blanks are dropped, and each code is trimmed and parsed, so
     * "123, 456," gives [123, 456]. A non-number throws NumberFormatException.
     */
    private fun read(c: Cursor) = PagerMessageViewModel(c.lng("id"), c.lng("pme_id"), c.str("message") ?: "",
        c.str("stripped_message"), c.str("dienst") ?: "", c.str("prio"), c.str("region"), c.str("straat"), c.str("zip"),
        c.dbl("latitude"), c.dbl("longitude"), c.str("cap_codes")?.split(',')?.filter { it.isNotBlank() }
            ?.map { it.trim().toLong() } ?: emptyList(), c.lng("timestamp"), c.lng("is_read") != 0L)
}
