/*
 * Returns the entry's template JSON text for export, as read by the manager.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTipPackageManager

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun AdvancedTipManageActivity.exportEntry(entry: AdvancedTipPackageManager.Entry): String {

    return manager.readTemplate(entry)

}
