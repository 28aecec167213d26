/*
 * Sorts shelf displays by latestChapterTime in descending order; the swapped arguments put larger
 * times first.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import io.legado.app.data.dao.BookShelfDisplay

internal class ShelfDisplayLatestChapterComparator<T> : Comparator<BookShelfDisplay> {
    override fun compare(a: BookShelfDisplay, b: BookShelfDisplay): Int =
        compareValues(b.latestChapterTime, a.latestChapterTime)
}
