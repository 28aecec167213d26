/*
 * Removes an entry through the manager's delete call.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTipPackageManager

internal suspend fun AdvancedTipManageActivity.confirmDeleteEntry(entry: AdvancedTipPackageManager.Entry) {

    manager.delete(entry)

}
