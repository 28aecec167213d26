package io.legado.app.ui.book.read

import android.content.Intent
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.BookHelp
import io.legado.app.model.ReadBook
import io.legado.app.waitFor
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import splitties.init.appCtx

/** Empties the database and the reader, and shelves [book] with a chapter for each of [texts] (titled 第N章 unless [titles] are given). */
fun shelveLocalBook(book: Book, vararg texts: String, titles: List<String> = texts.indices.map { "第${it + 1}章" }): List<BookChapter> {
    clearReader()
    val chapters = texts.indices.map { BookChapter("c$it", titles[it], bookUrl = book.bookUrl, index = it) }
    appDb.bookDao.insert(book)
    appDb.bookChapterDao.insert(*chapters.toTypedArray())
    chapters.forEachIndexed { index, chapter -> BookHelp.saveText(book, chapter, texts[index]) }
    return chapters
}

/** Opens the book of [bookUrl] in the reader and waits for its chapter to be laid out. */
fun openReader(bookUrl: String): ActivityController<ReadBookActivity> {
    val intent = Intent(appCtx, ReadBookActivity::class.java).putExtra("bookUrl", bookUrl)
    return Robolectric.buildActivity(ReadBookActivity::class.java, intent).setup().also { waitFor(800) { ReadBook.curTextChapter != null } }
}

/** Empties the database and the reader, as a test finds them and leaves them. */
fun clearReader() {
    appDb.clearAllTables()
    ReadBook.book = null
    ReadBook.curTextChapter = null
}
