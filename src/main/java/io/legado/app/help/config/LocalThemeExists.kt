/*
 * Checks whether a local theme of the given night flag already uses a name, skipping one optional
 * directory.
 */
package io.legado.app.help.config

import kotlinx.coroutines.sync.withLock

internal suspend fun localThemeExists(
    themeName: String,
    isNightTheme: Boolean,
    excludeDirName: String? = null
): Boolean {
    // Only the input is trimmed; stored package names are compared as they are.
    val normalizedName = themeName.trim()
    // The scan holds importMutex, so it waits for other holders of that lock.
    ThemePackageManager.importMutex.withLock {
        return ThemePackageManager.loadLocal(isNightTheme)
            .any { it.dirName != excludeDirName && it.packageInfo.name == normalizedName }
    }
}
