/*
 * Deletes an entry's bubble package from cloud storage under the given container and scope;
 * built-in entries return before any remote call.
 */
package io.legado.app.help.config

import io.legado.app.help.AppCloudStorage
import io.legado.app.help.config.BubblePackageManager.Entry
import io.legado.app.help.config.BubblePackageManager.Source

internal suspend fun deleteRemote(entry: Entry, containerId: String, scope: String) {
    if (entry.source == Source.BUILTIN) return
    AppCloudStorage.deleteBubblePackage(entry.dirName, containerId, scope)
}
