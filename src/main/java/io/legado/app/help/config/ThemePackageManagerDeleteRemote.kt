/*
 * Deletes a non-built-in theme package from cloud storage for the given container and scope, while
 * built-in entries return without a call.
 */
package io.legado.app.help.config

import io.legado.app.help.AppCloudStorage

internal suspend fun deleteRemoteEntry(
    entry: ThemePackageManager.Entry,
    containerId: String,
    scope: String
) {
    if (entry.source == ThemePackageManager.Source.BUILTIN)
        return
    AppCloudStorage.deleteThemePackage(
        entry.packageInfo.isNightTheme,
        entry.dirName,
        containerId,
        scope
    )
}
