/*
 * Calls TopBarConfig.deleteRemote with the activity's cloudContainerId; unlike the other delete
 * actions it posts no "topBarChanged" event.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig

internal class DeleteRemoteEntryAction(
    private val entry: TopBarConfig.Entry,
    private val activity: TopBarManageActivity
) {
    suspend operator fun invoke() {
        TopBarConfig.deleteRemote(entry, activity.cloudContainerId, "theme")
    }
}
