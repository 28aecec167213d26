/*
 * Renders one book of a horizontal book row by position, passing the stored callbacks, fragment
 * and lifecycle straight through to DiscoverySuiteCoverBookItem. invoke takes the lazy item scope
 * and an index, which must lie within the list's bounds or the lookup throws.
 */
package io.legado.app.ui.main.explore

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import io.legado.app.data.entities.SearchBook
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig

internal class DiscoverySuiteHorizontalBookItem(
    private val items: List<SearchBook>,
    private val renderConfig: BookshelfListRenderConfig,
    private val onBookClick: (SearchBook) -> Unit,
    private val onBookPreview: (SearchBook, Rect?) -> Unit,
    private val fragment: Fragment,
    private val lifecycle: Lifecycle,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            val book = items[index]
            // Every cover in the row is fixed at 74dp wide and is passed no saveKey.
            DiscoverySuiteCoverBookItem(
                book = book,
                saveKey = null,
                modifier = Modifier.width(74.dp),
                renderConfig = renderConfig,
                onClick = onBookClick,
                onPreview = onBookPreview,
                fragment = fragment,
                lifecycle = lifecycle,
            )
        }
    }
}
