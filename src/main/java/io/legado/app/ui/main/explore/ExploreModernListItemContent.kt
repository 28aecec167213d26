/*
 * Renders one row of a lazy list by index. The book at that position in items is checked with
 * isInBookshelf and drawn by ExploreBookListItem with the shared style and render settings. Any
 * bounds it reports are stored in the shared previewState with that book.
 */
package io.legado.app.ui.main.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import io.legado.app.data.entities.SearchBook
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig
import io.legado.app.ui.widget.compose.SearchBookPreviewState

class ExploreModernListItemContent(
    private val items: List<SearchBook>,
    private val isInBookshelf: (SearchBook) -> Boolean,
    private val listItemStyle: Int,
    private val renderConfig: BookshelfListRenderConfig,
    private val fragment: Fragment,
    private val lifecycle: Lifecycle,
    private val onBookClick: (SearchBook) -> Unit,
    private val previewState: MutableState<SearchBookPreviewState?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The same index rule holds as for the key and content type adapters: it must be within
        // items.
        val book = items[index]
        // Membership is queried each time invoke runs and is passed to the row as a plain Boolean.
        val inBookshelf = isInBookshelf(book)
        // Callback is remembered per book so it survives recomposition
        val onBoundsMeasured = remember(book) {
            { bounds: Rect -> previewState.value = SearchBookPreviewState(book, bounds) }
        }
        ExploreBookListItem(
            book,
            inBookshelf,
            listItemStyle,
            renderConfig,
            fragment,
            lifecycle,
            onBookClick,
            onBoundsMeasured
        )
    }
}
