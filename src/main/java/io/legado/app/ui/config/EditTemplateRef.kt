/*
 * Forwards a chosen template entry to the activity's editTemplate, as a function object that holds
 * the activity.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ShareNoteTemplateManager

private class EditTemplateRef(
    private val activity: ShareNoteTemplateManageActivity
) : (ShareNoteTemplateManager.Entry) -> Unit {

    override fun invoke(entry: ShareNoteTemplateManager.Entry) {
        activity.editTemplate(entry)
    }
}
