/*
 * Jumps the chapter list to the book's current chapter, using visiblePositionOf to map
 * durChapterIndex to a position in the filtered list.
 */
package io.legado.app.ui.book.toc

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter

internal suspend fun scrollToCurrentChapter(
    chapterListState: LazyListState,
    book: Book,
    volumeHeaderOffsetPx: Int,
    visibleChapters: MutableState<List<BookChapter>>,
    hasVolumes: State<Boolean>,
) {
    val targetPosition = visiblePositionOf(
        visibleChapters.value,
        book.durChapterIndex
    )
    // With volumes, the header offset in pixels goes to scrollToItem as its scroll offset; without
    // volumes, the item is aligned to the start of the list.
    val targetOffset = if (hasVolumes.value) volumeHeaderOffsetPx else 0
    chapterListState.scrollToItem(targetPosition, targetOffset)
}
