/*
 * Renders one themed rank row per lazy-list index, binding click callbacks to that index, with a
 * divider after each row but the list's final one.
 */
package io.legado.app.ui.about

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ReadRecordRankRowItem(
    private val items: List<ReadRecordRankUi>,
    private val colors: ReadRecordThemeColors,
    private val onClick: (Int) -> Unit,
    private val onLongClick: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        ReadRecordRankRow(
            book = item,
            colors = colors,
            onClick = remember(onClick, index) { { onClick(index) } },
            onLongClick = remember(onLongClick, index) { { onLongClick(index) } },
        )
        // Only the last visible row skips the divider.
        if (index < items.lastIndex) {
            // In a three-item list, indexes 0 and 1 get a divider; index 2 equals lastIndex and
            // gets none.
            ReadRecordDivider(colors.divider)
        }
    }
}
