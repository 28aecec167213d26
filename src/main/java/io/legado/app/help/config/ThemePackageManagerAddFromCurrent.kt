/*
 * Snapshots the current day or night theme and saves it as a named package under the shared import
 * mutex.
 */
package io.legado.app.help.config

import android.content.Context
import kotlinx.coroutines.sync.withLock

private suspend fun addFromCurrentLocked(
    name: String,
    context: Context,
    isNightTheme: Boolean
): ThemePackageManager.Entry {
    // A blank name, such as "  ", falls back to the built-in name for that mode.
    val packageName = name.trim().ifBlank {
        ThemePackageManager.builtinName(isNightTheme)
    }
    val config = ThemeConfig.getThemeConfig(context, isNightTheme)
        .copy(themeName = packageName, isNightTheme = isNightTheme)
    return ThemePackageManager.importMutex.withLock {
        ThemePackageManager.saveConfig(config)
    }
}
