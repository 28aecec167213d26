/*
 * Reacts to WebDAV task state updates by picking out top-bar package uploads that have completed
 * or failed, reloading the package list once if any of these states is new, and toasting the last
 * failure message seen in that batch. handledWebDavTasks remembers keys built from task key plus
 * status, so the same finished state arriving again triggers no second reload.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.ui.book.cache.WebDavTaskState
import io.legado.app.ui.book.cache.WebDavTaskStatus
import io.legado.app.ui.book.cache.WebDavTaskType
import io.legado.app.utils.toastOnUi

internal fun TopBarManageActivity.handleWebDavTasks(
    tasks: Map<String, WebDavTaskState>
) {
    val finishedTasks = tasks.values.filter {
        it.type == WebDavTaskType.TOP_BAR_PACKAGE_UPLOAD &&
            (it.status == WebDavTaskStatus.COMPLETED ||
                it.status == WebDavTaskStatus.FAILED)
    }
    var needsRefresh = false
    var failedMessage: String? = null
    // Each finished task state is handled only once
    finishedTasks.forEach { task ->
        val handledKey = webDavTaskHandleKey(task.key, task.status)
        if (handledWebDavTasks.add(handledKey)) {
            needsRefresh = true
            if (task.status == WebDavTaskStatus.FAILED) {
                failedMessage = task.message
            }
        }
    }
    if (needsRefresh) {
        loadPackages()
        failedMessage?.let {
            toastOnUi(getString(R.string.theme_sync_failed, it))
        }
    }
}
