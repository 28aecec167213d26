/*
 * Forwards a no-argument call to the activity's showAddDialog, for use as a () -> Unit callback.
 */
package io.legado.app.ui.config

class ShowAddDialogAction(
    private val activity: NavigationBarManageActivity
) : () -> Unit {
    override fun invoke() {
        activity.showAddDialog()
    }
}
