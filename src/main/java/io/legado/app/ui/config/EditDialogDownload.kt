/*
 * Fetches an icon entry from cloud storage, using the activity's current container id and the
 * fixed object key "theme".
 */
package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig

internal class EditDialogDownload(
    private val base: NavigationBarIconConfig.Entry,
    private val activity: NavigationBarManageActivity
) {
    /**
     * The caller shown, EditDialogAction, runs this on Dispatchers.IO.
     */
    suspend operator fun invoke(): NavigationBarIconConfig.Entry {
        return NavigationBarIconConfig.download(
            entry = base,
            containerId = activity.cloudContainerId,
            objectKey = "theme"
        )
    }
}
