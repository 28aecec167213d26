/*
 * Renders one bookshelf list row in a lazy Compose list. The fragment supplies the layout, style
 * and lifecycle; the row's UI model comes from the shared items list by index.
 */
package io.legado.app.ui.main.bookshelf.style2

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.legado.app.ui.main.bookshelf.compose.BookshelfItemUi
import io.legado.app.ui.main.bookshelf.compose.BookshelfListItem
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig

class BookshelfListItemContent(
    private val items: List<Any?>,
    private val fragment: BookshelfFragment2,
    private val renderConfig: BookshelfListRenderConfig,
    private val marginDp: Float
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The entry at this index must be a BookshelfItemUi, or the cast throws
        // ClassCastException.
        val item = items[index] as BookshelfItemUi
        // Vertical padding never drops below 2 dp: a margin of 1 gives 2 dp, and a margin of 4
        // gives 4 dp.
        val modifier = Modifier.padding(vertical = marginDp.dp.coerceAtLeast(2.dp))
        val lifecycle = fragment.viewLifecycleOwner.lifecycle
        // Keyed on the fragment, so recomposition reuses the same click handlers until the
        // fragment instance changes.
        val onClick = remember(fragment) { BookshelfItemClick(fragment) }
        val onLongClick = remember(fragment) { BookshelfItemLongClick(fragment) }
        BookshelfListItem(
            item = item,
            bookshelfLayout = fragment.bookshelfLayout,
            listStyle = fragment.composeListItemStyle,
            introLines = fragment.composeListIntroLines,
            renderConfig = renderConfig,
            modifier = modifier,
            lifecycleOwner = fragment,
            lifecycle = lifecycle,
            onClick = onClick,
            onLongClick = onLongClick
        )
    }
}
