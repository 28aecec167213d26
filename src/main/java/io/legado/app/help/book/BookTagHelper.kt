package io.legado.app.help.book

/**
 * A book's tags, kept in Book.customTag as one text: the names joined by ",". Parsing also takes
 * "，", ";" and line breaks, drops blanks and repeats, and keeps the order.
 */
object BookTagHelper {

    private val separators = Regex("[,，;；\\n]")

    fun parse(customTag: String?): List<String> =
        customTag.orEmpty().split(separators).map { it.trim() }.filter { it.isNotEmpty() }.distinct()

    /** The customTag text of [tags]; null when there are none. */
    fun join(tags: Collection<String>): String? = tags.distinct().joinToString(",").ifEmpty { null }
}
