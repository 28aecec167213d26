/*
 * Applies an entry by passing it to the manager's apply call.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTipPackageManager

private suspend fun AdvancedTipManageActivity.applyEntry(entry: AdvancedTipPackageManager.Entry) {

    manager.apply(entry)

}
