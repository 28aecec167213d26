package io.legado.app.ui.book.info

import io.legado.app.data.entities.Book
import io.legado.app.help.book.BookHelp

import java.util.HashSet

/**
 * Chapter file names of the given book, or an empty set if they cannot be read.
 */
internal fun chapterFileNames(currentBook: Book): HashSet<String> =
    try {
        // Any Throwable, Errors included, is swallowed and yields an empty set.
        BookHelp.getChapterFiles(currentBook)
    } catch (e: Throwable) {
        hashSetOf()
    }
