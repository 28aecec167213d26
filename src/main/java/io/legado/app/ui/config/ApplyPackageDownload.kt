/*
 * Resolves the entry to apply: a REMOTE entry is swapped for the entry TopBarConfig.download
 * returns, and an entry from any other source is returned unchanged.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig

internal class ApplyPackageDownload(
    private val entry: TopBarConfig.Entry,
    private val activity: TopBarManageActivity
) {
    suspend operator fun invoke(): TopBarConfig.Entry {
        return if (entry.source == TopBarConfig.Source.REMOTE) {
            TopBarConfig.download(entry, activity.cloudContainerId, "theme")
        } else {
            entry
        }
    }
}
