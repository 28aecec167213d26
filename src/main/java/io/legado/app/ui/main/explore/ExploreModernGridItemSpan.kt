/*
 * Gives the grid each cell's span by handing the span scope and the book at that index to span, so
 * width follows the book, not its position.
 */
package io.legado.app.ui.main.explore

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import io.legado.app.data.entities.SearchBook

class ExploreModernGridItemSpan(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<SearchBook>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
