/*
 * Adapts the activity's containerActions into a function value from a container config to its menu
 * actions, passing each call straight through.
 */
package io.legado.app.ui.config

import io.legado.app.help.book.library.LibraryContainerConfig
import io.legado.app.ui.widget.compose.AppManagementMenuAction

internal class ContainerActionsFunction(private val activity: LibraryContainerManageActivity) :
    (LibraryContainerConfig) -> List<AppManagementMenuAction> {
    override fun invoke(config: LibraryContainerConfig): List<AppManagementMenuAction> {
        return activity.containerActions(config)
    }
}
