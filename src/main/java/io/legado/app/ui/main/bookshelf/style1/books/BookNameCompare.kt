/*
 * Orders books by title through the cnCompare string extension, as a singleton sort Comparator.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import io.legado.app.data.entities.Book
import io.legado.app.utils.cnCompare

internal object BookNameCompare : Comparator<Book> {
    override fun compare(o1: Book, o2: Book): Int {
        return o1.name.cnCompare(o2.name)
    }
}
