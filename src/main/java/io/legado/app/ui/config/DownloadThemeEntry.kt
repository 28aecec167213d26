/*
 * Suspends while ThemePackageManager downloads the entry from cloudContainerId, passing the fixed
 * string "theme".
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ThemePackageManager

internal suspend fun ThemeManageActivity.downloadThemeEntry(entry: ThemePackageManager.Entry) {
    ThemePackageManager.download(entry, cloudContainerId, "theme")
}
