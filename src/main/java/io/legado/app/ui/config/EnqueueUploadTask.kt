/*
 * Uploads the entry to cloudContainerId with the "theme" argument, suspending until upload
 * returns.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig

suspend fun NavigationBarManageActivity.enqueueUploadTask(entry: NavigationBarIconConfig.Entry) {
    NavigationBarIconConfig.upload(
        entry,
        cloudContainerId,
        "theme"
    )
}
