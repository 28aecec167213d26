/*
 * Saves edited JSON for an entry under its existing name and returns the stored entry, reapplying
 * it when it is the active one.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTipPackageManager

internal class SaveEditedJsonUpdate(
    private val activity: AdvancedTipManageActivity,
    private val json: String,
    private val entry: AdvancedTipPackageManager.Entry,
) {
    operator fun invoke(): AdvancedTipPackageManager.Entry {
        // Validation comes first, and saving only proceeds if this call returns normally.
        activity.manager.validateEditableJson(json)
        val updated = activity.manager.addOrUpdate(entry.name, json, entry)
        // Re-apply when the edited entry is the active one
        if (activity.manager.activeId() == updated.id) activity.manager.apply(updated)
        return updated
    }
}
