/*
 * Jumps the chapter list instantly to the first item, without animation.
 */
package io.legado.app.ui.book.toc

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTop(chapterListState: LazyListState) {
    chapterListState.scrollToItem(index = 0)
}
