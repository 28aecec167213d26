/*
 * Fetches one chapter from the local database by book URL and chapter index; the result is
 * nullable.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter

internal suspend fun loadCurrentChapter(book: Book, chapterIndex: Int): BookChapter? {
    return appDb.bookChapterDao.getChapter(book.bookUrl, chapterIndex)
}
