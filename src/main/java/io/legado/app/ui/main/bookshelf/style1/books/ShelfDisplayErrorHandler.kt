/*
 * Writes a throwable to AppLog under a fixed message for shelf display errors.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import io.legado.app.constant.AppLog

internal fun logShelfDisplayError(e: Throwable) {
    AppLog.put("\u6d94\ufe3d\u7066\u93c7\u5b58\u67ca\u9351\u6d2a\u654a", e)
}
