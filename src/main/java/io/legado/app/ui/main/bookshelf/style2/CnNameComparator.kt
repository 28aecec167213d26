/*
 * Orders two books by name with cnCompare, in the form of a comparison function.
 */
package io.legado.app.ui.main.bookshelf.style2

import io.legado.app.data.entities.Book
import io.legado.app.utils.cnCompare

internal object CnNameComparator : (Book, Book) -> Int {
    override fun invoke(o1: Book, o2: Book): Int = o1.name.cnCompare(o2.name)
}
