/*
 * Uploads an entry's package to cloud storage after zipping it with exportZip; built-in entries
 * return early, so exportZip never sees them from here.
 */
package io.legado.app.help.config

import io.legado.app.help.AppCloudStorage
import io.legado.app.help.config.BubblePackageManager.Entry
import io.legado.app.help.config.BubblePackageManager.Source
import io.legado.app.help.config.BubblePackageManager.exportZip

internal suspend fun upload(entry: Entry, containerId: String, scope: String) {
    if (entry.source == Source.BUILTIN) return
    AppCloudStorage.uploadBubblePackage(entry.dirName, exportZip(entry), containerId, scope)
}
