/*
 * Recomputes the filtered chapter list from the full list, the search text and the collapsed
 * volume indexes, then publishes the result to the visible-chapters state.
 */
package io.legado.app.ui.book.toc

import androidx.compose.runtime.MutableState

import io.legado.app.data.entities.BookChapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshVisibleChapters(
    chapterList: MutableState<List<BookChapter>>,
    searchQuery: MutableState<String>,
    nextCollapsedVolumeIndexes: Set<Int>,
    visibleChapters: MutableState<List<BookChapter>>,
) {
    // The filtering runs on the Default dispatcher, off the main thread, and reads both state
    // values when the block starts.
    val nextVisibleChapters = withContext(Dispatchers.Default) {
        visibleChapters(
            chapterList.value,
            searchQuery.value,
            nextCollapsedVolumeIndexes
        )
    }
    // Assigned after withContext returns to the caller's context, so the state is written there
    // rather than on a background thread.
    visibleChapters.value = nextVisibleChapters
}
