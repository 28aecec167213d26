/*
 * Wraps the shelf-display flow. Each upstream list goes through SortedShelfCollector, which sorts
 * it and builds UI items before passing the pair on. Each collect call creates a new wrapper
 * collector, and nothing is cached between calls.
 */
package io.legado.app.ui.main.bookshelf.style2

import io.legado.app.data.dao.BookShelfDisplay
import io.legado.app.ui.main.bookshelf.compose.BookshelfItemUi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShelfDisplayFlow(
    private val upstream: Flow<List<BookShelfDisplay>>,
    private val fragment: BookshelfFragment2
) : Flow<Pair<List<BookShelfDisplay>, List<BookshelfItemUi>>> {
    override suspend fun collect(collector: FlowCollector<Pair<List<BookShelfDisplay>, List<BookshelfItemUi>>>) {
        upstream.collect(SortedShelfCollector(collector, fragment))
    }
}
