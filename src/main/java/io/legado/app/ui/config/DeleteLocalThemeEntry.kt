/*
 * Suspends while ThemePackageManager deletes the entry's local copy; nothing remote is touched.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ThemePackageManager

internal suspend fun ThemeManageActivity.deleteLocalThemeEntry(entry: ThemePackageManager.Entry) {
    ThemePackageManager.deleteLocal(entry)
}
