/*
 * Downloads the given entry from the activity's current cloud container, passing the fixed theme
 * label.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig

internal suspend fun TopBarManageActivity.downloadEditingEntry(
    base: TopBarConfig.Entry
): TopBarConfig.Entry {
    return TopBarConfig.download(base, cloudContainerId, "theme")
}
