/*
 * Swaps the book being read for a migrated one. The current ReadBook book moves its data and the
 * new toc into newBook, and newBook takes its not-shelf state and drops type 16. The old record is
 * deleted before newBook is inserted.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.removeType
import io.legado.app.model.ReadBook
import io.legado.app.model.inheritNotShelfStateFrom

internal fun changeToMigration(
    newBook: Book,
    toc: List<BookChapter>
) {
    val oldBook = ReadBook.book
    // With no current book, migration and deletion are skipped, but newBook is still inserted.
    oldBook?.migrateTo(newBook, toc)
    newBook.inheritNotShelfStateFrom(oldBook)
    newBook.removeType(16)
    oldBook?.delete()
    appDb.bookDao.insert(newBook)
}
