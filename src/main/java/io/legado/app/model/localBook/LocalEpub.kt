package io.legado.app.model.localBook

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.BookHelp
import io.legado.app.model.localBook.epubcore.direct.EpubDirectSession
import java.io.File

/** A book on the shelf whose bookUrl is an EPUB file on this device. */
object LocalEpub {

    fun isEpub(book: Book): Boolean =
        book.bookUrl.endsWith(".epub", true) && File(book.bookUrl).isFile

    /**
     * Fills the table of contents of an EPUB book that has none from the file's reading order,
     * and keeps each chapter's text for the text engine.
     */
    fun upToc(book: Book) {
        if (!isEpub(book) || appDb.bookChapterDao.getChapterList(book.bookUrl).isNotEmpty()) return
        EpubDirectSession.open(File(book.bookUrl)).use { session ->
            val chapters = session.items.mapIndexed { index, item ->
                BookChapter(url = item.path, title = item.title, bookUrl = book.bookUrl, index = index)
            }
            chapters.forEach { chapter ->
                // a chapter whose file can't be read keeps an empty text
                BookHelp.saveText(book, chapter, runCatching { session.chapterText(chapter.index) }.getOrDefault(""))
            }
            appDb.bookChapterDao.insert(*chapters.toTypedArray())
            book.totalChapterNum = chapters.size
            book.latestChapterTitle = chapters.lastOrNull()?.title
            appDb.bookDao.update(book)
        }
    }
}
