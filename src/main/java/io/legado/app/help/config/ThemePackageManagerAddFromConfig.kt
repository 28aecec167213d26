/*
 * Saves a theme config under the shared import mutex and returns its entry.
 */
package io.legado.app.help.config

import kotlinx.coroutines.sync.withLock

internal suspend fun addFromConfigLocked(
    config: ThemeConfig.Config
): ThemePackageManager.Entry = ThemePackageManager.importMutex.withLock {
    ThemePackageManager.saveConfig(config)
}
