/*
 * Returns the stored template text for an entry through AdvancedTitlePackageManager, for export.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTitlePackageManager

fun AdvancedTitleManageActivity.readTemplateForExport(
    entry: AdvancedTitlePackageManager.Entry
): String {
    return AdvancedTitlePackageManager.readTemplate(entry)
}
