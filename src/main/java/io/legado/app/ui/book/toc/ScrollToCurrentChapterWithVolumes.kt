/*
 * Performs the same position and offset calculation as scrollToCurrentChapter, but is declared
 * private, so only code in this file can call it.
 */
package io.legado.app.ui.book.toc

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter

private suspend fun scrollToCurrentChapterWithVolumes(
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
    // For example, with volumes and a 48 px header this becomes scrollToItem(position, 48);
    // without volumes it becomes scrollToItem(position, 0).
    val targetOffset = if (hasVolumes.value) volumeHeaderOffsetPx else 0
    chapterListState.scrollToItem(targetPosition, targetOffset)
}
