package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook

/**
 * Gives null for every valid index, but an index outside items still throws.
 */
internal class DiscoverySuiteHorizontalBooksContentType(
    private val items: List<SearchBook>,
) : (Int) -> Any? {
    // Books share no content type; the item is only looked up.
    override fun invoke(index: Int): Any? = items[index].let { null }
}
