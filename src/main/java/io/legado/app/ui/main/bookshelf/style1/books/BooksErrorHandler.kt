/*
 * Writes a throwable to AppLog under a fixed bookshelf update error message.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import io.legado.app.constant.AppLog

internal fun logBooksError(e: Throwable) {
    AppLog.put("书架更新出错", e)
}
