package nl.nl112.android.services_kt.repositories.news

import nl.nl112.android.services_kt.repositories.news.models.NewsMessageViewModel

interface INewsRepository {
    /** null when there is no message with this id. */
    @Throws(java.sql.SQLException::class)
    fun getSingleBlocking(id: Long): NewsMessageViewModel?

    /** Stores the read flag, the only field the app changes. */
    fun updateBlocking(vm: NewsMessageViewModel)

    fun deleteBlocking(id: Long)
}
