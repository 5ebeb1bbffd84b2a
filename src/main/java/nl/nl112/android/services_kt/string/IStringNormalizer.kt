package nl.nl112.android.services_kt.string

import androidx.core.text.HtmlCompat

interface IStringNormalizer {
    /** The text without tags and entities, white space folded, at most maxLength characters. */
    fun removeHtmlTags(html: String?, maxLength: Int): String
}

class StringNormalizer : IStringNormalizer {
    override fun removeHtmlTags(html: String?, maxLength: Int): String {
        if (html == null) return ""
        // fromHtml drops the tags and decodes the entities; U+FFFC stands in for images.
        val text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        return text.replace('\uFFFC', ' ').replace(Regex("\\s+"), " ").trim().take(maxLength)
    }
}
