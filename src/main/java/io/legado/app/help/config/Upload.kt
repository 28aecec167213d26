/*
 * Exports a non-builtin theme entry as a zip and uploads it to cloud storage with the given
 * container and scope.
 */
package io.legado.app.help.config

import io.legado.app.help.AppCloudStorage

internal suspend fun upload(
    entry: ThemePackageManager.Entry,
    containerId: String,
    scope: String
) {
    // Builtin entries are skipped without error.
    if (entry.source == ThemePackageManager.Source.BUILTIN) return
    AppCloudStorage.uploadThemePackage(
        entry.packageInfo.isNightTheme,
        entry.dirName,
        ThemePackageManager.exportZip(entry),
        containerId,
        scope
    )
}
