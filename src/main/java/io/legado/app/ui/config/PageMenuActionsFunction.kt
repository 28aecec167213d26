/*
 * Adapts the activity's pageMenuActions into a no-argument function value, asking the activity
 * afresh on every call.
 */
package io.legado.app.ui.config

import io.legado.app.ui.widget.compose.AppManagementMenuAction

internal class PageMenuActionsFunction(private val activity: LibraryContainerManageActivity) :
    () -> List<AppManagementMenuAction> {
    override fun invoke(): List<AppManagementMenuAction> {
        return activity.pageMenuActions()
    }
}
