/*
 * Turns a grid index into the content type that contentType assigns to the book at that position.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook

class ExploreModernGridItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<SearchBook>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
