package io.legado.app.ui.main.bookshelf

import io.legado.app.data.appDb
import io.legado.app.data.dao.BookTagInfo
import io.legado.app.help.book.BookTagHelper
import splitties.init.appCtx

/**
 * The tags of the shelf: stored on the books (Book.customTag), and per group which of them the
 * shelf's tag bar leaves out (preference "bookshelfHiddenTags", entries "groupId/tag").
 */
object BookshelfTags {

    private const val HIDDEN = "bookshelfHiddenTags"
    private val prefs get() = androidx.preference.PreferenceManager.getDefaultSharedPreferences(appCtx)

    private fun hidden(): Set<String> = prefs.getStringSet(HIDDEN, null).orEmpty()

    fun isVisible(groupId: Long, tag: String) = "$groupId/$tag" !in hidden()

    fun setVisible(groupId: Long, tag: String, visible: Boolean) {
        val key = "$groupId/$tag"
        prefs.edit().putStringSet(HIDDEN, if (visible) hidden() - key else hidden() + key).apply()
    }

    /** The group's tags with how many of its books carry each, in order of first use. */
    fun group(groupId: Long, groupName: String): BookshelfTagGroupUi {
        val books = appDb.bookDao.tagInfos(groupId)
        val counts = linkedMapOf<String, Int>()
        books.forEach { book -> BookTagHelper.parse(book.customTag).forEach { counts[it] = (counts[it] ?: 0) + 1 } }
        return BookshelfTagGroupUi(
            groupId, groupName, books, counts.map { (tag, count) -> BookshelfTagItemUi(tag, count, isVisible(groupId, tag)) }
        )
    }

    /** Gives [tag] to the books of [bookUrls] among [books] and takes it from the others. */
    fun assign(books: List<BookTagInfo>, tag: String, bookUrls: Set<String>) = books.forEach { book ->
        val tags = BookTagHelper.parse(book.customTag)
        val newTags = if (book.bookUrl in bookUrls) tags + tag else tags - tag
        if (newTags.distinct() != tags) appDb.bookDao.updateCustomTag(book.bookUrl, BookTagHelper.join(newTags))
    }

    /** Sets the tags of one book. */
    fun setTags(bookUrl: String, tags: Collection<String>) = appDb.bookDao.updateCustomTag(bookUrl, BookTagHelper.join(tags))
}
