/*
 * Builds a flow collector that replaces the fragment's source list on each emission. When the list
 * is empty, it resets the whole discover screen to its empty state. Otherwise it keeps or switches
 * the selected source. The source it picks is the current selection first, then the URL saved in
 * AppConfig, then the first source in the list.
 */
package io.legado.app.ui.main.explore

import io.legado.app.R
import io.legado.app.data.entities.BookSourcePart
import io.legado.app.help.config.AppConfig
import io.legado.app.utils.gone
import kotlinx.coroutines.flow.FlowCollector

fun sourcesCollector(fragment: ExploreFragment): FlowCollector<List<BookSourcePart>> {
    return object : FlowCollector<List<BookSourcePart>> {
        override suspend fun emit(value: List<BookSourcePart>) {
            fragment.discoverSources.clear()
            fragment.discoverSources.addAll(value)
            if (fragment.discoverSources.isEmpty()) {
                fragment.selectedDiscoverSourcePart = null
                fragment.selectedDiscoverSource = null
                // The saved URL is cleared as well, so the next non-empty list starts again from
                // its first source.
                AppConfig.modernDiscoverySourceUrl = null
                fragment.discoverCurrentUrl = null
                fragment.discoverAllTagItems.clear()
                fragment.discoverMajorGroups.clear()
                fragment.selectedDiscoverMajorGroup = null
                fragment.clearDiscoverBooksToEmpty(fragment.getString(R.string.explore_empty))
                fragment.renderDiscoverTags(emptyList(), -1)
                fragment.binding.topBar.setTitle(fragment.getString(R.string.explore_empty))
                fragment.binding.topBar.setSearchHint(fragment.getString(R.string.search_book_key))
                fragment.renderDiscoverSourceSelector()
                fragment.updateDiscoverLoginButtonState()
                fragment.updateDiscoverSearchButtonState()
                fragment.updateDiscoverTagFilterButtonState()
                fragment.binding.pbDiscoverLoading.gone()
            } else {
                val targetSource = fragment.selectedDiscoverSourcePart?.bookSourceUrl
                    ?: AppConfig.modernDiscoverySourceUrl
                // For example, if the selected source was deleted and the saved URL is not in the
                // new list either, the first source is chosen.
                val nextSource = fragment.discoverSources.firstOrNull {
                    it.bookSourceUrl == targetSource
                } ?: fragment.discoverSources.first()
                // Same source with tags already loaded: only refresh the header state
                if (
                    fragment.selectedDiscoverSourcePart?.bookSourceUrl == nextSource.bookSourceUrl &&
                    fragment.discoverTagItems.isNotEmpty()
                ) {
                    fragment.updateDiscoverSourceTitle()
                    fragment.renderDiscoverSourceSelector()
                    fragment.updateDiscoverLoginButtonState()
                    fragment.updateDiscoverSearchButtonState()
                } else {
                    // Every other case goes through full selection: a different source, or the
                    // same source whose tags are still empty.
                    fragment.selectDiscoverSource(nextSource)
                }
            }
        }
    }
}
