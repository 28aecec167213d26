/*
 * Logs a failure from updating the explore data to the app log, and does nothing else.
 */
package io.legado.app.ui.main.explore

import io.legado.app.constant.AppLog

suspend fun ExploreFragment.upExploreDataError(e: Throwable) {
    AppLog.put("发现页面更新数据出错", e)
}
