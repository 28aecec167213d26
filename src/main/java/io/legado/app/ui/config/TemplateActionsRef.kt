/*
 * Maps a template entry to its menu actions by asking the activity's templateActions, as a
 * function object that holds the activity.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ShareNoteTemplateManager
import io.legado.app.ui.widget.compose.AppManagementMenuAction

private class TemplateActionsRef(
    private val activity: ShareNoteTemplateManageActivity
) : (ShareNoteTemplateManager.Entry) -> List<AppManagementMenuAction> {

    override fun invoke(entry: ShareNoteTemplateManager.Entry): List<AppManagementMenuAction> {
        return activity.templateActions(entry)
    }
}
