/*
 * Runs a custom read-menu button against a chapter, passing the chapter's stored text and the
 * current book source to the executor and returning its result.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.ReadMenuCustomButton
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.ReadMenuCustomButtonExecutor
import io.legado.app.model.ReadBook

suspend fun ReadBookActivity.runCustomReadMenuButton(
    book: Book,
    chapter: BookChapter,
    button: ReadMenuCustomButton
): Any? {
    // Missing content becomes an empty string, so the executor always receives text.
    val content = BookHelp.getContent(book, chapter).orEmpty()
    return ReadMenuCustomButtonExecutor.execute(
        this,
        button,
        book,
        chapter,
        content,
        ReadBook.bookSource
    )
}
