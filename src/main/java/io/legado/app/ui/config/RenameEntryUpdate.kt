/*
 * Renames an entry by storing its current template text under the new name, then reapplies the
 * entry if it is active.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTipPackageManager

internal class RenameEntryUpdate(
    private val activity: AdvancedTipManageActivity,
    private val entry: AdvancedTipPackageManager.Entry,
    private val name: String,
) {
    operator fun invoke() {
        // The existing text is read first, so the rename keeps the content.
        val text = activity.manager.readTemplate(entry)
        val renamed = activity.manager.addOrUpdate(name, text, entry)
        // Re-apply when the renamed entry is the active one
        if (activity.manager.activeId() == renamed.id) activity.manager.apply(renamed)
    }
}
