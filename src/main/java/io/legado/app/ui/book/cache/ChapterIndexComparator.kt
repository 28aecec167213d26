/*
 * Sorts book chapters by ascending index.
 */
package io.legado.app.ui.book.cache

import io.legado.app.data.entities.BookChapter

private class ChapterIndexComparator : Comparator<BookChapter> {

    override fun compare(first: BookChapter, second: BookChapter): Int {
        return compareValues(first.index, second.index)
    }

}
