/*
 * Scrolls the chapter list to its last visible entry.
 */
package io.legado.app.ui.book.toc

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import io.legado.app.data.entities.BookChapter

internal suspend fun scrollToLastChapter(
    chapterListState: LazyListState,
    visibleChapters: MutableState<List<BookChapter>>,
) {
    // The guard is needed because lastIndex of an empty list is -1, which is not a valid item
    // index.
    if (visibleChapters.value.isNotEmpty()) {
        chapterListState.scrollToItem(visibleChapters.value.lastIndex)
    }
}
