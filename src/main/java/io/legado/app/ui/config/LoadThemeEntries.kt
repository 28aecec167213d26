/*
 * Loads the theme package entries for the current night mode and cloud container.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig

internal suspend fun TopBarManageActivity.loadThemeEntries(): List<TopBarConfig.Entry> {
    return TopBarConfig.loadEntries(
        this,
        isNightMode,
        true,
        cloudContainerId,
        "theme"
    )
}
