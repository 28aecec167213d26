/*
 * Downloads a theme package zip into the temp directory, imports it, and tags the result as
 * existing both locally and remotely.
 */
package io.legado.app.help.config

import io.legado.app.help.AppCloudStorage
import io.legado.app.utils.getFile
import java.io.File

internal suspend fun downloadEntry(
    entry: ThemePackageManager.Entry,
    containerId: String,
    scope: String
): ThemePackageManager.Entry {
    val zipFile = ThemePackageManager.tempDir.getFile("${entry.dirName}.zip")
    AppCloudStorage.downloadThemePackage(
        entry.packageInfo.isNightTheme,
        entry.dirName,
        zipFile,
        containerId,
        scope
    )
    val imported = ThemePackageManager.importZipInternal(zipFile, entry.remoteUpdatedAt)
    // The remote timestamp is carried over so the local entry lines up with the cloud copy.
    return imported.copy(
        source = ThemePackageManager.Source.BOTH,
        remoteUpdatedAt = entry.remoteUpdatedAt
    )
}
