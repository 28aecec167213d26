/*
 * Forwards a no-argument call to the activity's showAddActions.
 */
package io.legado.app.ui.config

private class ShowAddActionsRef(
    private val activity: ShareNoteTemplateManageActivity
) : () -> Unit {

    override fun invoke() {
        activity.showAddActions()
    }
}
