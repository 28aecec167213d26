/*
 * Downloads the entry without checking its source and discards the returned entry.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig

suspend fun NavigationBarManageActivity.entryDownloadTask(entry: NavigationBarIconConfig.Entry) {
    NavigationBarIconConfig.download(
        entry,
        cloudContainerId,
        "theme"
    )
}
