/*
 * Adapts a per-item span function to an index-based one. It looks up the item at each index and
 * passes the span scope through unchanged.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class BookshelfGridSpanFn<T>(
    private val span: (LazyGridItemSpanScope, T) -> GridItemSpan,
    private val items: List<T>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
