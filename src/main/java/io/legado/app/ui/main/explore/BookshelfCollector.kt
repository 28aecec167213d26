/*
 * Builds a flow collector that rebuilds the fragment's bookshelf lookup collection from each
 * emitted list, then prompts both the Compose state and the list adapter to redraw the bookshelf
 * markers.
 */
package io.legado.app.ui.main.explore

import androidx.core.os.bundleOf
import io.legado.app.data.dao.BookShelfIdentity
import kotlinx.coroutines.flow.FlowCollector

fun bookshelfCollector(fragment: ExploreFragment): FlowCollector<List<BookShelfIdentity>> {
    return object : FlowCollector<List<BookShelfIdentity>> {
        override suspend fun emit(value: List<BookShelfIdentity>) {
            // The collection is cleared first, so it reflects only the latest emission.
            fragment.discoverBookshelf.clear()
            // Books flagged isNotShelf are skipped. Each other book adds three keys: its name and
            // author joined by a hyphen, its name alone, and its URL.
            value
                .filter { !it.isNotShelf }
                .forEach { book ->
                    fragment.discoverBookshelf.add("${book.name}-${book.author}")
                    fragment.discoverBookshelf.add(book.name)
                    fragment.discoverBookshelf.add(book.bookUrl)
                }
            // The counter is bumped after every rebuild, so observers of this state see a changed
            // value.
            fragment.composeDiscoverBookshelfVersion.intValue = fragment.composeDiscoverBookshelfVersion.intValue + 1
            val adapter = fragment.discoverBookAdapter
            if (adapter != null && adapter.itemCount > 0) {
                // Payload refreshes only the bookshelf state of the items
                adapter.notifyItemRangeChanged(
                    0,
                    adapter.itemCount,
                    bundleOf("isInBookshelf" to null)
                )
            }
        }
    }
}
