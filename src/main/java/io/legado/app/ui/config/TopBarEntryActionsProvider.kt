/*
 * Supplies entryActions as a function that maps each entry to its management menu actions.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig
import io.legado.app.ui.widget.compose.AppManagementMenuAction

internal fun TopBarManageActivity.entryActionsProvider(): (TopBarConfig.Entry) -> List<AppManagementMenuAction> {
    return ::entryActions
}
