/*
 * Draws one entry of a lazy role-preview list, where each item pairs a cue index with its
 * segments, shown as a paragraph group.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** items 的具体 item 内容 (Composable) */
internal class RolePreviewItemContent(
    private val items: List<Pair<Int, List<Any>>>,
    private val state: ReadAloudPlayerPanel.PlayerUiState,
    private val colors: PlayerColors,
    private val onEditSegment: (Any) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val (cueIndex, segs) = items[i]
        // The third argument is true only for the group whose cue index equals
        // state.currentCueIndex.
        RolePreviewParagraphGroup(
            cueIndex,
            segs,
            cueIndex == state.currentCueIndex,
            colors,
            onEditSegment,
        )
    }
}
