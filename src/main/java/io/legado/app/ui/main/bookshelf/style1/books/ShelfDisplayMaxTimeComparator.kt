/*
 * Sorts shelf displays by the later of latestChapterTime and durChapterTime, newest first.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import io.legado.app.data.dao.BookShelfDisplay

internal class ShelfDisplayMaxTimeComparator<T> : Comparator<BookShelfDisplay> {
    /**
     * For example, times (5, 9) and (8, 2) give maxima 9 and 8, so the first display sorts
     * earlier.
     */
    override fun compare(a: BookShelfDisplay, b: BookShelfDisplay): Int =
        compareValues(
            maxOf(b.latestChapterTime, b.durChapterTime),
            maxOf(a.latestChapterTime, a.durChapterTime)
        )
}
