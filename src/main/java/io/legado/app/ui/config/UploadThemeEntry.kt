/*
 * Suspends while ThemePackageManager uploads the entry to cloudContainerId, passing the fixed
 * string "theme".
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ThemePackageManager

internal suspend fun ThemeManageActivity.uploadThemeEntry(entry: ThemePackageManager.Entry) {
    ThemePackageManager.upload(entry, cloudContainerId, "theme")
}
