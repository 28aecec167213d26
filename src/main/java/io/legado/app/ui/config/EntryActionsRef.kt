/*
 * Function object that holds the activity and returns the menu actions for an entry by calling
 * ThemeManageActivity.entryActions, adding no logic of its own.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ThemePackageManager
import io.legado.app.ui.widget.compose.AppManagementMenuAction

internal class EntryActionsRef(
    private val activity: ThemeManageActivity
) : (ThemePackageManager.Entry) -> List<AppManagementMenuAction> {
    override fun invoke(entry: ThemePackageManager.Entry): List<AppManagementMenuAction> {
        return activity.entryActions(entry)
    }
}
