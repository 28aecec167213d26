/*
 * Suspends while the app database's book DAO loads the book stored under the given URL.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book

/**
 * 根据 URL 获取书籍信息。
 */
suspend fun getBookByUrl(url: String): Book? {
    return appDb.bookDao.getBook(url)
}
