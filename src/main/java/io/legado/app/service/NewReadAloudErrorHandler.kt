/*
 * Logs a failure to start read-aloud, with its localized message and the throwable.
 */
package io.legado.app.service

import io.legado.app.constant.AppLog

internal class NewReadAloudErrorHandler {
  operator fun invoke(e: Throwable) {
    AppLog.put("启动朗读出错\n${e.localizedMessage}", e, true)
  }
}
