/*
 * Handles a snapshot of WebDAV task states by picking out theme-package uploads that have
 * completed or failed. Each outcome is recorded once in handledWebDavTasks, keyed by task key and
 * status, so a repeated snapshot causes no extra work. New outcomes reload the theme list, and a
 * new failure is also shown as a toast.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.ui.book.cache.WebDavTaskState
import io.legado.app.ui.book.cache.WebDavTaskStatus
import io.legado.app.ui.book.cache.WebDavTaskType
import io.legado.app.utils.toastOnUi

internal fun ThemeManageActivity.observeWebDavTasks(state: Map<String, WebDavTaskState>) {
    val themeTasks = state.values.filter {
        it.type == WebDavTaskType.THEME_PACKAGE_UPLOAD
    }
    var changed = false
    var failure: String? = null
    themeTasks
        .filter { task -> task.status == WebDavTaskStatus.COMPLETED || task.status == WebDavTaskStatus.FAILED }
        .forEach { task ->
            // each finished task is handled only once per key and status
            if (handledWebDavTasks.add(webDavTaskHandleKey(task.key, task.status))) {
                changed = true
                // With several new failures, only the message of the last one iterated is kept for
                // the toast.
                if (task.status == WebDavTaskStatus.FAILED) {
                    failure = task.message
                }
            }
        }
    if (!changed) return
    loadThemes()
    failure?.let {
        toastOnUi(getString(R.string.theme_sync_failed, it))
    }
}
