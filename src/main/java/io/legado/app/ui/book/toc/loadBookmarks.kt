/*
 * Loads the current book's bookmarks into Compose state and scrolls the bookmark list, but only
 * when a book is present and the Bookmarks page is selected. A non-blank query switches from the
 * full list to a search. The loaded flag is cleared before the IO query and set again once the
 * results are stored.
 */
package io.legado.app.ui.book.toc

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.Bookmark
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun loadBookmarks(
    bookmarkListState: LazyListState,
    bookState: State<Book?>,
    selectedPageState: MutableState<TocPage>,
    searchQueryState: MutableState<String>,
    bookmarksLoadedState: MutableState<Boolean>,
    bookmarksState: MutableState<List<Bookmark>>,
) {
    val book = bookState.value ?: return
    if (selectedPageState.value != TocPage.Bookmarks) return
    // Debounce while a search query is being typed
    if (searchQueryState.value.isNotBlank()) {
        delay(180)
    }
    bookmarksLoadedState.value = false
    val loadedBookmarks = withContext(Dispatchers.IO) {
        // The query is read again after the delay, so the latest text decides between search and
        // full list.
        if (searchQueryState.value.isBlank()) {
            appDb.bookmarkDao.getByBook(book.name, book.author)
        } else {
            appDb.bookmarkDao.search(book.name, book.author, searchQueryState.value)
        }
    }
    bookmarksState.value = loadedBookmarks
    bookmarksLoadedState.value = true
    if (bookmarksState.value.isNotEmpty()) {
        val targetIndex = if (searchQueryState.value.isBlank()) {
            // Without a query, this picks the last bookmark before the current chapter. For
            // example, chapters 2, 5 and 9 with durChapterIndex 6 give index 1, and if no bookmark
            // comes earlier, -1 is raised to 0.
            bookmarksState.value.indexOfLast { it.chapterIndex < book.durChapterIndex }
                .coerceAtLeast(0)
        } else {
            0
        }.coerceIn(0, bookmarksState.value.lastIndex)
        bookmarkListState.scrollToItem(targetIndex)
    }
}
