/*
 * Logs a failure of the shelf-display flow to AppLog with a fixed message and the throwable; it
 * emits nothing downstream.
 */
package io.legado.app.ui.main.bookshelf.style2

import io.legado.app.constant.AppLog
import io.legado.app.data.dao.BookShelfDisplay
import io.legado.app.ui.main.bookshelf.compose.BookshelfItemUi
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Pair<List<BookShelfDisplay>, List<BookshelfItemUi>>>
    .handleShelfDisplayError(e: Throwable) {
    AppLog.put("\u6d94\ufe3d\u7066\u93c7\u5b58\u67ca\u9351\u6d2a\u654a", e)
}
