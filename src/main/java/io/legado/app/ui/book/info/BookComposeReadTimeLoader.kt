/*
 * Returns the stored reading time for a book, looked up by the book's name alone.
 */
package io.legado.app.ui.book.info

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book

internal class BookComposeReadTimeLoader(
    private val targetBook: Book,
) {

    suspend operator fun invoke(): Long {
        // A book with no read record yields 0 instead of null.
        return appDb.readRecordDao.getReadTime(targetBook.name) ?: 0L
    }
}
