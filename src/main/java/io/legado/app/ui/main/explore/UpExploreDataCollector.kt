/*
 * Feeds emitted source lists into the explore screen: it stops the refresh spinner, toggles the
 * empty message and diffs the items into the adapter.
 */
package io.legado.app.ui.main.explore

import androidx.core.view.isGone
import io.legado.app.data.entities.BookSourcePart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class UpExploreDataCollector(private val fragment: ExploreFragment) : FlowCollector<List<BookSourcePart>> {
    override suspend fun emit(value: List<BookSourcePart>) {
        fragment.binding.swipeRefreshLayout.isRefreshing = false
        // The empty message shows only when the list is empty and the search query is empty.
        fragment.binding.tvEmptyMsg.isGone = value.isNotEmpty() ||
            fragment.searchView?.query.isNullOrEmpty().not()
        fragment.adapter.setItems(value, fragment.diffItemCallBack)
        // Each emission holds the collector for 120 ms before returning.
        delay(120L)
    }
}
