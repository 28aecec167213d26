/*
 * Loads entries for the activity's current night mode, passing true, its cloudContainerId and
 * "theme", and returns NavigationBarIconConfig's list as is.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig

class LoadEntriesTask(
    private val activity: NavigationBarManageActivity
) {
    suspend fun run(): List<NavigationBarIconConfig.Entry> {
        return NavigationBarIconConfig.loadEntries(
            activity.isNightMode,
            true,
            activity.cloudContainerId,
            "theme"
        )
    }
}
