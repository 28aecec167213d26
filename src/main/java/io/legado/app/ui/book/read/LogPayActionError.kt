/*
 * Records a failed purchase action in the app log with the exception and its message.
 */
package io.legado.app.ui.book.read

import io.legado.app.constant.AppLog

fun logPayActionError(e: Throwable) {

    AppLog.put("执行购买操作出错\n" + e.localizedMessage, e, true)

}
