package io.legado.app.model

import io.legado.app.constant.BookType
import io.legado.app.data.entities.Book

/**
 * Takes over whether [oldBook] was kept on the shelf: a book only being read stays off the shelf
 * after a change of source; with no old book nothing changes.
 */
fun Book.inheritNotShelfStateFrom(oldBook: Book?) {
    oldBook ?: return
    type = if (oldBook.type and BookType.notShelf > 0) type or BookType.notShelf
    else type and BookType.notShelf.inv()
}
