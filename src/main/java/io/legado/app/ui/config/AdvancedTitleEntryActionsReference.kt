/*
 * Exposes the activity's entryActions as a function value mapping an Entry to its menu actions.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTitlePackageManager
import io.legado.app.ui.widget.compose.AppManagementMenuAction

fun AdvancedTitleManageActivity.entryActionsReference(): (AdvancedTitlePackageManager.Entry) -> List<AppManagementMenuAction> = ::entryActions
