/*
 * Draws the chapter row at a lazy list position, using the shared colors and row shape.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ChapterSheetItem(
    private val items: List<ReadAloudPlayerPanel.ChapterPreviewUi>,
    private val colors: PlayerColors,
    private val actionShape: RoundedCornerShape,
    private val onChapterSelect: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val chapter = items[index]
        ChapterPreviewRow(
            chapter = chapter,
            colors = colors,
            shape = actionShape,
            onClick = remember(onChapterSelect, chapter) { { onChapterSelect(chapter.index) } },
        )
    }
}
