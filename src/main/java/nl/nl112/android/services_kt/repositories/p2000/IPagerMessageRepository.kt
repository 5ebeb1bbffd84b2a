package nl.nl112.android.services_kt.repositories.p2000

import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModel

interface IPagerMessageRepository {
    /** The newest message's id, null when there are none. */
    fun getLastIdBlocking(): Long?

    fun getSingleBlocked(id: Long): PagerMessageViewModel?

    /** Newest first, at most AppSettings.MAX_MESSAGES_TO_STORE. */
    fun getLatestBlocking(): List<PagerMessageViewModel>

    /** Stores the read flag, the only field the app changes. */
    fun updateBlocking(vm: PagerMessageViewModel)
}
