/*
 * Forwards a chosen template entry to the activity's applyTemplate, as a function object that
 * holds the activity.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ShareNoteTemplateManager

private class ApplyTemplateRef(
    private val activity: ShareNoteTemplateManageActivity
) : (ShareNoteTemplateManager.Entry) -> Unit {

    override fun invoke(entry: ShareNoteTemplateManager.Entry) {
        activity.applyTemplate(entry)
    }
}
