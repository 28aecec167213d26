/*
 * Looks up a book by URL, returning null for a blank URL.
 */
package io.legado.app.ui.book.toc

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book

internal suspend fun loadBook(bookUrl: String): Book? =
    bookUrl.takeIf { it.isNotBlank() }?.let { appDb.bookDao.getBook(it) }
