/*
 * Draws the character row at a lazy list position with the shared colors and row shape; unlike the
 * chapter and engine rows, it gets no click handler.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable

internal class CharactersSheetItem(
    private val items: List<ReadAloudPlayerPanel.CharacterPreviewUi>,
    private val colors: PlayerColors,
    private val actionShape: RoundedCornerShape,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val character = items[index]
        CharacterPreviewRow(
            character = character,
            colors = colors,
            shape = actionShape,
        )
    }
}
