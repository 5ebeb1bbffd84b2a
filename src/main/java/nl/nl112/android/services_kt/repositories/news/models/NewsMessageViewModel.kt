package nl.nl112.android.services_kt.repositories.news.models

data class NewsMessageViewModel(val id: Long, val title: String, val body: String?, val url: String,
    val city: String?, val addressText: String?, val bron: String?, val imageList: List<String>,
    val mustEmbed: Boolean, val latitude: Double, val longitude: Double, var isRead: Boolean = false) {

    // Even, so it never equals a pager message's (odd) notification id.
    val notificationId: Long get() = id * 2

    companion object {
        fun getDatabaseId(notificationId: Long): Long = notificationId / 2
    }
}

/**
 * The title without a leading or trailing city and the separator beside it:
 * "Amsterdam: Brand in woning" with city "Amsterdam" gives "Brand in woning".
 */
fun NewsMessageViewModel.getTitleWithoutLocation(): String {
    val c = city
    if (c.isNullOrBlank()) return title
    val q = Regex.escape(c.trim())
    return title.replace(Regex("^\\s*$q\\s*[-:,|]\\s*|\\s*[-:,|]\\s*$q\\s*$", RegexOption.IGNORE_CASE), "").trim()
}
