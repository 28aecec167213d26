/*
 * Draws one bookshelf grid cell by index. The item comes from a captured list, and the fragment
 * supplies the lifecycle and the click handlers.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.legado.app.ui.main.bookshelf.compose.BookshelfGridItem
import io.legado.app.ui.main.bookshelf.compose.BookshelfItemUi
import kotlin.ranges.coerceAtLeast

class BookshelfGridItemContent(
    private val items: List<BookshelfItemUi>,
    private val marginDp: Float,
    private val fragment: BooksFragment
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Padding is the configured margin, but never below 2 dp: 0.5 gives 2 dp and 6 gives 6 dp.
        // Clicks and long clicks go to the fragment's handlers.
        BookshelfGridItem(
            item,
            Modifier.padding(marginDp.dp.coerceAtLeast(2.dp)),
            fragment,
            fragment.viewLifecycleOwner.lifecycle,
            fragment::onComposeItemClick,
            fragment::onComposeItemLongClick
        )
    }
}
