package io.legado.app.ui.about

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.legado.app.data.entities.Book
import io.legado.app.utils.getPrefString
import io.legado.app.utils.putPrefString
import splitties.init.appCtx

/**
 * The recent books the reading-record widget shows, newest first, kept in the preferences
 * ("readRecordWidgetRecent") so that the widget draws them without opening the database.
 */
object ReadRecordWidgetStore {

    private const val KEY = "readRecordWidgetRecent"
    private val gson = Gson()
    private val type = object : TypeToken<List<ReadRecentVisualSnapshot>>() {}.type

    @Synchronized
    fun recentSnapshots(): List<ReadRecentVisualSnapshot> = runCatching {
        gson.fromJson<List<ReadRecentVisualSnapshot>>(appCtx.getPrefString(KEY) ?: "[]", type)
    }.getOrNull().orEmpty()

    /** Puts the given books before the ones kept, moving any already kept to the front. */
    @Synchronized
    fun saveRecentSnapshots(books: List<Book>) {
        val kept = recentSnapshots()
        val added = books.map {
            ReadRecentVisualSnapshot(it.bookUrl, it.name, it.author, it.customCoverUrl ?: it.coverUrl, it.origin)
        }
        if (added.isNotEmpty()) save(added + kept.filterNot { old -> books.any { it.bookUrl == old.bookUrl } })
    }

    /** Forgets every snapshot of the book, whatever its source. */
    @Synchronized
    fun removeRecentSnapshot(book: Book) =
        save(recentSnapshots().filterNot { it.bookUrl == book.bookUrl || it.name == book.name && it.author == book.author })

    @Synchronized
    fun removeRecentSnapshot(bookUrl: String) = save(recentSnapshots().filterNot { it.bookUrl == bookUrl })

    private fun save(list: List<ReadRecentVisualSnapshot>) = appCtx.putPrefString(KEY, gson.toJson(list, type))
}
