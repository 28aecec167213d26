/*
 * Calls TopBarConfig.download whatever the entry's source, and discards the entry it returns.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig

internal class DownloadEntryAction(
    private val entry: TopBarConfig.Entry,
    private val activity: TopBarManageActivity
) {
    suspend operator fun invoke() {
        TopBarConfig.download(entry, activity.cloudContainerId, "theme")
    }
}
