/*
 * Computes whether each visible chapter, keyed by primaryStr(), counts as cached, and publishes
 * the map to state. It leaves the state unchanged when there is no book or the cache file name set
 * is still null, and it clears the map when no chapters are visible.
 */
package io.legado.app.ui.book.toc

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.legado.app.constant.BookType
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateChapterCacheMap(
    bookState: State<Book?>,
    visibleChaptersState: MutableState<List<BookChapter>>,
    cacheFileNamesState: MutableState<Set<String>?>,
    chapterCacheMapState: MutableState<Map<String, Boolean>>,
) {
    val book = bookState.value ?: return
    val chapters = visibleChaptersState.value
    val cacheFileNames = cacheFileNamesState.value ?: return
    if (chapters.isEmpty()) {
        chapterCacheMapState.value = emptyMap()
        return
    }
    val cacheChapters = withContext(Dispatchers.IO) {
        val bookType = book.type
        // Type flags are checked in order. Audio and image books get an empty map, and local books
        // mark every chapter cached. All other books match getFileName() against the cache file
        // set.
        if (bookType and BookType.audio > 0) return@withContext emptyMap<String, Boolean>()
        if (bookType and BookType.image > 0) return@withContext emptyMap<String, Boolean>()
        if (bookType and BookType.local > 0) return@withContext chapters.associate { chapter ->
            chapter.primaryStr() to true
        }
        chapters.associate { chapter ->
            chapter.primaryStr() to cacheFileNames.contains(chapter.getFileName())
        }
    }
    chapterCacheMapState.value = cacheChapters
}
