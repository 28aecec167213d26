/*
 * Draws one source chip per lazy-list index. Its selected, loading and loaded flags are all
 * matched by source URL against the current selection and sets.
 */
package io.legado.app.ui.main.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig

internal class ItemContentFunction(
    private val items: List<DiscoverySuiteSourceTagOptions>,
    private val selectedSource: DiscoverySuiteSourceTagOptions?,
    private val loadingSourceUrls: Set<String>,
    private val loadedSourceUrls: Set<String>,
    private val renderConfig: BookshelfListRenderConfig,
    private val selectedSourceUrlDelegate: MutableState<String?>,
    private val onLoadSourceTags: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        // Matching is by URL, so when no source is selected (null), no chip shows as selected.
        val selected = option.sourceUrl == selectedSource?.sourceUrl
        val loading = loadingSourceUrls.contains(option.sourceUrl)
        val loaded = loadedSourceUrls.contains(option.sourceUrl)
        SourceOptionChip(
            option = option,
            selected = selected,
            loading = loading,
            loaded = loaded,
            renderConfig = renderConfig,
        ) {
            // A tap first writes the shared selected URL, then asks for that source's tags to
            // load.
            selectedSourceUrlDelegate.value = option.sourceUrl
            onLoadSourceTags(option.sourceUrl)
        }
    }
}
