/*
 * Exposes entryActions as a function from an entry to its menu actions. The receiver is typed Any
 * and is cast to the activity at each call, so any other type throws ClassCastException.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTipPackageManager
import io.legado.app.ui.widget.compose.AppManagementMenuAction

/**
 * Bound one-argument reference to entryActions.
 */
private class EntryActionsReference(private val receiver: Any) : (AdvancedTipPackageManager.Entry) -> List<AppManagementMenuAction> {
    override fun invoke(p0: AdvancedTipPackageManager.Entry): List<AppManagementMenuAction> =
        (receiver as AdvancedTipManageActivity).entryActions(p0)
}
