/*
 * Logs a book-list flow failure to AppLog with a fixed message and emits nothing downstream.
 */
package io.legado.app.ui.main.bookshelf.style2

import io.legado.app.constant.AppLog
import io.legado.app.data.entities.Book
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<Book>>.handleBookListError(e: Throwable) {
    AppLog.put("书架更新出错", e)
}
