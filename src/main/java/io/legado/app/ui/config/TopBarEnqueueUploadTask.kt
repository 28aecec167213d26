/*
 * Passes the entry to TopBarConfig.upload with the activity's cloudContainerId; it catches no
 * exception and posts no change event.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig

internal class TopBarEnqueueUploadTask(
    private val entry: TopBarConfig.Entry,
    private val activity: TopBarManageActivity
) {
    suspend operator fun invoke() {
        TopBarConfig.upload(entry, activity.cloudContainerId, "theme")
    }
}
