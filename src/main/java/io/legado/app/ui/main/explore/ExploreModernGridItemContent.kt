/*
 * Renders one cell of a lazy grid by index: the book at that position in items is drawn by
 * ExploreGridBookItem, and any bounds it reports are stored in the shared previewState together
 * with that book. The index argument refers to the items list.
 */
package io.legado.app.ui.main.explore

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import io.legado.app.data.entities.SearchBook
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig
import io.legado.app.ui.widget.compose.SearchBookPreviewState

class ExploreModernGridItemContent(
    private val items: List<SearchBook>,
    private val renderConfig: BookshelfListRenderConfig,
    private val fragment: Fragment,
    private val lifecycle: Lifecycle,
    private val onBookClick: (SearchBook) -> Unit,
    private val previewState: MutableState<SearchBookPreviewState?>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // An index outside 0 until items.size throws, so the grid's item count has to come from
        // this same list.
        val book = items[index]
        // Callback is remembered per book so it survives recomposition
        val onBoundsMeasured = remember(book) {
            { bounds: Rect -> previewState.value = SearchBookPreviewState(book, bounds) }
        }
        ExploreGridBookItem(
            book,
            renderConfig,
            fragment,
            lifecycle,
            onBookClick,
            onBoundsMeasured
        )
    }
}
