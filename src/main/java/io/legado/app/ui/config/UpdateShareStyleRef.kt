/*
 * Forwards a picked share style to the activity's updateShareStyle, as a function object that
 * holds the activity.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ShareNoteTemplateManager

private class UpdateShareStyleRef(
    private val activity: ShareNoteTemplateManageActivity
) : (ShareNoteTemplateManager.ShareStyle) -> Unit {

    override fun invoke(style: ShareNoteTemplateManager.ShareStyle) {
        activity.updateShareStyle(style)
    }
}
