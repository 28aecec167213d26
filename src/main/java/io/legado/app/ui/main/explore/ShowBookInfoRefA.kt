package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook

/**
 * Wraps the fragment's book-info display as a function value that takes a book.
 */
fun showBookInfoRefA(fragment: ExploreFragment): (SearchBook) -> Unit {
    return { book -> fragment.showBookInfo(book) }
}
