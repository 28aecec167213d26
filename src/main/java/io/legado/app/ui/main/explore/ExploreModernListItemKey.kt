package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook

class ExploreModernListItemKey(
    private val key: (Any) -> Any,
    private val items: List<SearchBook>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
