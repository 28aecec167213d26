/*
 * Turns an index into a list key by passing the index and its book to key.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook

internal class DiscoverySuiteHorizontalBooksKey(
    private val key: (Int, SearchBook) -> Any,
    private val items: List<SearchBook>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
