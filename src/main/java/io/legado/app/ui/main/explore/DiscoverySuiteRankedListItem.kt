/*
 * Draws one entry of a horizontal list of ranking targets as a selectable tab-style label. All
 * entries share one MutableState holding the selected index. Each item reads that state to choose
 * its style, and a tap writes the item's own index back through DiscoverySuiteRankedSelect, which
 * recomposes the items that read it. The selected entry gets larger, bolder primary-coloured text
 * and a 42dp accent underline.
 */
package io.legado.app.ui.main.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.ui.main.bookshelf.compose.BookshelfListPalette

internal class DiscoverySuiteRankedListItem(
    private val items: List<DiscoverySuiteWidgetTarget>,
    private val selectedTargetIndex: MutableState<Int>,
    private val palette: BookshelfListPalette,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            val target = items[index]
            // Reading the state's value during composition ties this item to later selection
            // changes. For example, with value 2 only the item at index 2 is styled as selected,
            // and tapping item 0 moves the style there.
            val selected = index == selectedTargetIndex.value
            // Keyed on the state and the index, so the same click handler is kept across
            // recompositions and replaced only when either of them changes.
            val onSelect = remember(selectedTargetIndex, index) {
                DiscoverySuiteRankedSelect(index, selectedTargetIndex)
            }
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onSelect)
                    .padding(horizontal = 0.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = compactTagTitle(target.title),
                    color = if (selected) palette.primaryText else palette.secondaryText,
                    fontSize = if (selected) 16.sp else 15.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                    fontFamily = palette.bodyFontFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Underline indicator, only visible for the selected entry
                Box(
                    modifier = Modifier
                        .width(if (selected) 42.dp else 0.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(if (selected) palette.accent else Color.Transparent),
                )
            }
        }
    }
}
