/*
 * Renders one row of the scene segment list: invoke takes the item at a list position, marks it
 * current when the item's own index equals currentIndex, and hands SceneSegmentRow a click
 * callback that reports that item.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class SceneItemContent(
    private val items: List<ReadAloudPlayerPanel.SceneSegmentUi>,
    private val currentIndex: Int,
    private val colors: PlayerColors,
    private val compact: Boolean,
    private val fullscreen: Boolean,
    private val onCueSelect: (ReadAloudPlayerPanel.SceneSegmentUi) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val isCurrent = item.index == currentIndex
        // Keyed on the callback and the item, so recomposition reuses the same lambda until either
        // one changes.
        val onClick = remember(onCueSelect, item) {
            { onCueSelect(item) }
        }
        SceneSegmentRow(
            item = item,
            isCurrent = isCurrent,
            colors = colors,
            compact = compact,
            fullscreen = fullscreen,
            onClick = onClick
        )
    }
}
