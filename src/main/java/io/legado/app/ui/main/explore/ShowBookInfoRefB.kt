package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook

/**
 * Wraps the fragment's book-info display as a one-argument function value for a book.
 */
fun showBookInfoRefB(fragment: ExploreFragment): (SearchBook) -> Unit {
    return { fragment.showBookInfo(it) }
}
