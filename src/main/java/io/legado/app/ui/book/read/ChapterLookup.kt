/*
 * Loads the chapter stored under this book's URL at the given index from the local database; the
 * result may be null.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter

/**
 * 按索引查找章节
 */
internal class ChapterLookup(
    private val book: Book,
    private val chapterIndex: Int
) {
    suspend operator fun invoke(): BookChapter? {
        return appDb.bookChapterDao.getChapter(book.bookUrl, chapterIndex)
    }
}
