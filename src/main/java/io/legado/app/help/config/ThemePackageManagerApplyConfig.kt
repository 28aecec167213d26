/*
 * Runs config validation for a theme entry while holding the shared import mutex.
 */
package io.legado.app.help.config

import kotlinx.coroutines.sync.withLock

internal suspend fun validatedConfigLocked(
    entry: ThemePackageManager.Entry,
): ThemeConfig.Config = ThemePackageManager.importMutex.withLock {
    ThemePackageManager.validatedConfig(entry)
}
