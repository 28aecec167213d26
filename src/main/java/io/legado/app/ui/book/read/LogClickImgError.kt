/*
 * Hands the message and the throwable together to AppLog.put.
 */
package io.legado.app.ui.book.read

import io.legado.app.constant.AppLog

/**
 * 记录执行图片链接 click 键值时的出错。
 */

internal fun logClickImgError(e: Throwable) {
    AppLog.put("执行图片链接click键值出错\n${e.localizedMessage}", e, true)
}
