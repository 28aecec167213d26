/*
 * Resolves the theme currently applied for day or night into a ThemePackageManager.Entry, holding
 * importMutex for the whole check. Built-in themes, including a blank name that falls back to the
 * built-in name, return the built-in entry. Otherwise it looks for a local package folder named
 * after the normalized theme name and returns it if it holds a non-built-in package. If no such
 * package is found, it saves the current config through saveConfig and returns that result.
 */
package io.legado.app.help.config

import android.content.Context
import io.legado.app.utils.normalizeFileName
import kotlinx.coroutines.sync.withLock

internal class ThemePackageManagerEnsureLocalAppliedTheme(
    private val context: Context,
    private val isNightTheme: Boolean
) {

    suspend operator fun invoke(): ThemePackageManager.Entry {
        return ThemePackageManager.importMutex.withLock {
            val current = ThemeConfig.getThemeConfig(context, isNightTheme)
            val currentName = current.themeName.trim()
            if (ThemePackageManager.isBuiltinTheme(isNightTheme, currentName)) {
                return@withLock ThemePackageManager.builtinEntry(isNightTheme)
            }
            val safeConfig = current.copy(
                themeName = currentName.ifBlank { ThemePackageManager.builtinName(isNightTheme) },
                isNightTheme = isNightTheme
            )
            // This second check is needed because a blank name was just replaced by the built-in
            // name. Without it, the built-in theme would be saved as a local package.
            if (ThemePackageManager.isBuiltinTheme(isNightTheme, safeConfig.themeName)) {
                return@withLock ThemePackageManager.builtinEntry(isNightTheme)
            }
            val dir = ThemePackageManager.localDir(
                isNightTheme,
                safeConfig.themeName.normalizeFileName()
            )
            val packageInfo = ThemePackageManager.readPackage(dir)
            // A missing or unreadable folder, or one that holds a built-in package, falls through
            // to saving the live config.
            if (packageInfo != null && !ThemePackageManager.isBuiltinPackage(packageInfo)) {
                ThemePackageManager.Entry(packageInfo, ThemePackageManager.Source.LOCAL, dir)
            } else {
                ThemePackageManager.saveConfig(safeConfig.copy(isNightTheme = isNightTheme))
            }
        }
    }

}
