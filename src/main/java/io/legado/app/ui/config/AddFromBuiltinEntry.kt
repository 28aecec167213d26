/*
 * Copies the built-in entry's template JSON into a new or updated entry stored under the localized
 * unnamed title.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.config.AdvancedTipPackageManager

internal suspend fun AdvancedTipManageActivity.addFromBuiltinEntry(): AdvancedTipPackageManager.Entry {

    val entry = manager.builtinEntry()

    val json = manager.readTemplate(entry)

    return manager.addOrUpdate(getString(R.string.advanced_title_unnamed), json)

}
