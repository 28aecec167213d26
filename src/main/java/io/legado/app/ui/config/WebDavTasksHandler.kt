/*
 * Reacts to WebDav task updates for navigation-bar package uploads. It keeps only uploads that
 * have finished, either COMPLETED or FAILED. Each finished key and status pair is recorded in the
 * activity's handledWebDavTasks so that it triggers work only once. A new pair causes one package
 * reload, plus a toast showing the last new failure's message.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.ui.book.cache.WebDavTaskState
import io.legado.app.ui.book.cache.WebDavTaskStatus
import io.legado.app.ui.book.cache.WebDavTaskType
import io.legado.app.utils.toastOnUi

class WebDavTasksHandler(
    private val activity: NavigationBarManageActivity
) {
    suspend fun run(states: Map<String, WebDavTaskState>) {
        val packageTasks = states.values.filter { state ->
            state.type == WebDavTaskType.NAVIGATION_BAR_PACKAGE_UPLOAD
        }
        val terminalTasks =
            packageTasks.filter { state ->
                state.status == WebDavTaskStatus.COMPLETED ||
                    state.status == WebDavTaskStatus.FAILED
            }
        var changed = false
        var failedMessage: String? = null
        // Only react to each task state once
        terminalTasks.forEach { state ->
            if (activity.handledWebDavTasks.add(
                    activity.webDavTaskHandleKey(state.key, state.status)
                )
            ) {
                changed = true
                if (state.status == WebDavTaskStatus.FAILED) {
                    // A later new failure overwrites an earlier one's message, and a null message
                    // means no toast is shown.
                    failedMessage = state.message
                }
            }
        }
        if (!changed) return
        activity.loadPackages()
        failedMessage?.let { message ->
            activity.toastOnUi(activity.getString(R.string.theme_sync_failed, message))
        }
    }
}
