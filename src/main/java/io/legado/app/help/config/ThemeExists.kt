/*
 * Checks whether a trimmed theme name is used by a local or remote theme of the given night flag,
 * skipping one optional directory.
 */
package io.legado.app.help.config

import kotlinx.coroutines.sync.withLock

internal suspend fun themeExists(
    themeName: String,
    isNightTheme: Boolean,
    excludeDirName: String? = null
): Boolean {
    val normalizedName = themeName.trim()
    // Only the local scan holds importMutex; the remote lookup runs after the lock is released.
    val exists = ThemePackageManager.importMutex.withLock {
        ThemePackageManager.loadLocal(isNightTheme)
            .any { it.dirName != excludeDirName && it.packageInfo.name == normalizedName }
    }
    // The remote or cached list is loaded only when no local match is found.
    if (exists) return true
    return ThemePackageManager.loadRemoteOrCache(isNightTheme)
        .any { it.dirName != excludeDirName && it.packageInfo.name == normalizedName }
}
