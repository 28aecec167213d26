/*
 * Reports a failed cloud restore by logging the throwable and toasting the same message.
 */
package io.legado.app.ui.config

import io.legado.app.constant.AppLog
import io.legado.app.utils.toastOnUi

import splitties.init.appCtx

internal fun restoreWebDavTaskError(e: Throwable) {
    AppLog.put("云端恢复出错\n${e.localizedMessage}", e)
    appCtx.toastOnUi("云端恢复出错\n${e.localizedMessage}")
}
