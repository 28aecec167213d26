/*
 * Adapts a per-entry span function to the scope-and-index form that lazy grid span callbacks take.
 */
package io.legado.app.ui.config

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import io.legado.app.help.config.ThemePackageManager

/**
 * The index must lie within items, or the lookup throws.
 */
internal fun themePackageSpan(
    items: List<ThemePackageManager.Entry>,
    span: (LazyGridItemSpanScope, ThemePackageManager.Entry) -> GridItemSpan
): (LazyGridItemSpanScope, Int) -> GridItemSpan = { scope, index ->
    span(scope, items[index])
}
