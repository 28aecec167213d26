/*
 * Saves the config renamed to name through addOrUpdate, together with the activity's editingEntry,
 * and returns the entry that addOrUpdate yields.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig

class SaveEditingPackageTask(
    private val config: NavigationBarIconConfig.Config,
    private val name: String,
    private val activity: NavigationBarManageActivity
) {
    suspend fun run(): NavigationBarIconConfig.Entry {
        return NavigationBarIconConfig.addOrUpdate(
            config.copy(name = name),
            activity.editingEntry
        )
    }
}
