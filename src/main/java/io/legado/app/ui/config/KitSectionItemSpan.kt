/*
 * Adapts a per-item span function into the index-based form a lazy grid span lambda takes, running
 * it inside the given span scope.
 */
package io.legado.app.ui.config

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class KitSectionItemSpan(
    private val span: LazyGridItemSpanScope.(Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * with(scope) supplies the receiver the span extension needs, such as maxLineSpan.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = with(scope) {
        span(items[index])
    }
}
