/*
 * Renders one cover per lazy-list index, looking up the item and binding click and long-click
 * callbacks to that index.
 */
package io.legado.app.ui.about

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ReadRecordCoverRowItem(
    private val items: List<ReadRecordCoverUi>,
    private val onClick: (Int) -> Unit,
    private val onLongClick: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Remembering each wrapper per callback and index keeps it stable across recompositions
        // unless either changes.
        ReadRecordCoverItem(
            book = item,
            onClick = remember(onClick, index) { { onClick(index) } },
            onLongClick = remember(onLongClick, index) { { onLongClick(index) } },
        )
    }
}
