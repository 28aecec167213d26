/*
 * Wraps the activity's entryActions as a function from an entry to its menu actions, so UI code
 * can take it as a lambda while the activity builds the list.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig
import io.legado.app.ui.widget.compose.AppManagementMenuAction

class EntryActionsProvider(
    private val activity: NavigationBarManageActivity
) : (NavigationBarIconConfig.Entry) -> List<AppManagementMenuAction> {
    override fun invoke(entry: NavigationBarIconConfig.Entry): List<AppManagementMenuAction> {
        return activity.entryActions(entry)
    }
}
