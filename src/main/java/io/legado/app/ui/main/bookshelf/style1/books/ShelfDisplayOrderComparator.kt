/*
 * Sorts shelf displays by their order value, smallest first, using compareValues.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import io.legado.app.data.dao.BookShelfDisplay

internal class ShelfDisplayOrderComparator<T> : Comparator<BookShelfDisplay> {
    override fun compare(a: BookShelfDisplay, b: BookShelfDisplay): Int = compareValues(a.order, b.order)
}
