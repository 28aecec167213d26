package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook

/**
 * Wraps the fragment's book-info display as a function value that receives a book.
 */
fun showBookInfoRefC(fragment: ExploreFragment): (SearchBook) -> Unit {
    return { fragment.showBookInfo(it) }
}
