/*
 * Passes an entry, the activity's cloudContainerId and "theme" to
 * NavigationBarIconConfig.deleteRemote; unlike DeleteEntryTask, it posts no bus event afterwards.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig

class DeleteRemoteEntryTask(
    private val entry: NavigationBarIconConfig.Entry,
    private val activity: NavigationBarManageActivity
) {
    suspend fun run() {
        NavigationBarIconConfig.deleteRemote(
            entry,
            activity.cloudContainerId,
            "theme"
        )
    }
}
