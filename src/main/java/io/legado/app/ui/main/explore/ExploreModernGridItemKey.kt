/*
 * Gives the grid the key that key derives from the book at that index.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook

class ExploreModernGridItemKey(
    private val key: (Any) -> Any,
    private val items: List<SearchBook>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
