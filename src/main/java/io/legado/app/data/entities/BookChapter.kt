package io.legado.app.data.entities

import androidx.room.Entity
import io.legado.app.help.book.BookHelp

/**
 * One entry of a book's table of contents; index is its position, url its key within the book.
 */
@Entity(tableName = "chapters", primaryKeys = ["url", "bookUrl"])
data class BookChapter(
    var url: String = "",
    var title: String = "",
    var isVolume: Boolean = false,
    var bookUrl: String = "",
    var index: Int = 0,
    var resourceUrl: String? = null,
) {

    /** The chapter's key across books: its book's address and its own. */
    fun primaryStr() = bookUrl + url

    /** The name of its cached file. */
    fun getFileName() = BookHelp.chapterFileName(this)

    /**
     * The title as shown: with [useReplace], each title rule whose scope takes [replaceBook] (all
     * rules without a book) applied in order; a rule that fails leaves the title as it was.
     */
    fun getDisplayTitle(replaceRules: List<ReplaceRule>?, useReplace: Boolean = true, replaceBook: Book? = null): String {
        if (!useReplace || replaceRules.isNullOrEmpty()) return title
        return replaceRules.filter { rule ->
            rule.pattern.isNotEmpty() && (replaceBook == null || (rule.scope.isNullOrBlank() ||
                rule.scope!!.contains(replaceBook.name) || rule.scope!!.contains(replaceBook.origin)) &&
                rule.excludeScope?.let { it.contains(replaceBook.name) || it.contains(replaceBook.origin) } != true)
        }.fold(title) { text, rule ->
            runCatching {
                if (rule.isRegex) text.replace(Regex(rule.pattern), rule.replacement) else text.replace(rule.pattern, rule.replacement)
            }.getOrDefault(text)
        }
    }
}
