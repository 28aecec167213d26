/*
 * Draws one bookshelf list row by index. Layout, item style and intro-line count are read from the
 * fragment on each composition, while the render config and margin are fixed when the object is
 * built.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.legado.app.ui.main.bookshelf.compose.BookshelfItemUi
import io.legado.app.ui.main.bookshelf.compose.BookshelfListItem
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig
import kotlin.ranges.coerceAtLeast

class BookshelfListItemContent(
    private val items: List<BookshelfItemUi>,
    private val fragment: BooksFragment,
    private val config: BookshelfListRenderConfig,
    private val marginDp: Float
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        BookshelfListItem(
            item,
            fragment.bookshelfLayout,
            fragment.composeListItemStyle,
            fragment.composeListIntroLines,
            config,
            Modifier.padding(
                vertical = marginDp.dp.coerceAtLeast(2.dp)
            ),
            fragment,
            fragment.viewLifecycleOwner.lifecycle,
            fragment::onComposeItemClick,
            fragment::onComposeItemLongClick
        )
    }
}
