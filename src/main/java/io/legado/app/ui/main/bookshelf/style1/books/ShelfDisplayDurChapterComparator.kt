/*
 * Sorts shelf displays by durChapterTime, newest first, because b is compared before a.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import io.legado.app.data.dao.BookShelfDisplay

internal class ShelfDisplayDurChapterComparator<T> : Comparator<BookShelfDisplay> {
    override fun compare(a: BookShelfDisplay, b: BookShelfDisplay): Int =
        compareValues(b.durChapterTime, a.durChapterTime)
}
