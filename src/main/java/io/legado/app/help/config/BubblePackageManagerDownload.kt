/*
 * Downloads an entry's package into a temp zip named after its dirName, imports that zip, and
 * returns the imported entry marked as Source.BOTH.
 */
package io.legado.app.help.config

import io.legado.app.help.AppCloudStorage
import io.legado.app.help.config.BubblePackageManager.Entry
import io.legado.app.help.config.BubblePackageManager.Source
import io.legado.app.help.config.BubblePackageManager.importZipInternal
import io.legado.app.help.config.BubblePackageManager.tempDir
import io.legado.app.utils.getFile

internal suspend fun download(entry: Entry, containerId: String, scope: String): Entry {
    val zipFile = tempDir.getFile("${entry.dirName}.zip")
    AppCloudStorage.downloadBubblePackage(entry.dirName, zipFile, containerId, scope)
    // The copy overrides source and remoteUpdatedAt on whatever importZipInternal returns, so the
    // result keeps the caller's remote timestamp.
    return importZipInternal(zipFile, true, entry.remoteUpdatedAt)
        .copy(source = Source.BOTH, remoteUpdatedAt = entry.remoteUpdatedAt)
}
