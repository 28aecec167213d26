/*
 * Draws one row of a lazy group selector list: it looks up the group at the given index, marks it
 * selected when its groupId equals selectedGroupId, and shows it as a clickable rounded surface
 * that passes the group to onSelect. The selected flag sets both the fill and content colors and
 * is also passed to the label.
 */
package io.legado.app.ui.main.bookshelf

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import io.legado.app.ui.widget.compose.AppManagementPalette

internal class GroupSelectorItemContent(
    private val items: List<BookshelfTagGroupUi>,
    private val selectedGroupId: Long,
    private val onSelect: (BookshelfTagGroupUi) -> Unit,
    private val palette: AppManagementPalette
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        val selected = group.groupId == selectedGroupId
        // The corner radius falls back to 12 dp when the palette has no action radius.
        Surface(
            modifier = Modifier.clickable { onSelect(group) },
            shape = RoundedCornerShape(palette.miuix.actionRadius ?: 12.dp),
            color = if (selected) {
                palette.settings.accent.copy(alpha = 0.16f)
            } else {
                Color(palette.settings.row)
            },
            contentColor = if (selected) palette.settings.accent else palette.settings.primaryText,
        ) {
            GroupSelectorLabel(group, selected)()
        }
    }
}
