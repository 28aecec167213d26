/*
 * Writes streamed read-aloud download failures to the app log.
 */
package io.legado.app.service

import io.legado.app.constant.AppLog
import java.util.concurrent.CancellationException

internal fun logStreamDownloadError(e: Throwable) {
    // A cancellation is treated as a normal stop and is not logged.
    if (e is CancellationException) return
    AppLog.put("朗读下载出错\n${e.localizedMessage}", e, true)
}
