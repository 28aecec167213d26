/*
 * Removes a non-built-in theme package's local files and stored config record under the shared
 * import mutex.
 */
package io.legado.app.help.config

import io.legado.app.utils.FileUtils
import kotlinx.coroutines.sync.withLock

internal suspend fun deleteLocalLocked(
    entry: ThemePackageManager.Entry
) {
    if (entry.source == ThemePackageManager.Source.BUILTIN)
        return
    ThemePackageManager.importMutex.withLock {
        // Entries without a local directory skip file deletion but still drop their config record.
        entry.localDir?.let { FileUtils.delete(it, true) }
        ThemePackageManager.removeThemeConfig(
            entry.packageInfo.isNightTheme,
            entry.packageInfo.name,
            entry.dirName
        )
    }
}
