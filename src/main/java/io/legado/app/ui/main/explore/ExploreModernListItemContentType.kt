package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook

class ExploreModernListItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<SearchBook>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
