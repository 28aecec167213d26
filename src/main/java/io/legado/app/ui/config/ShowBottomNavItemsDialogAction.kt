/*
 * Forwards a no-argument call to the activity's showBottomNavItemsDialog, for use as a () -> Unit
 * callback.
 */
package io.legado.app.ui.config

class ShowBottomNavItemsDialogAction(
    private val activity: NavigationBarManageActivity
) : () -> Unit {
    override fun invoke() {
        activity.showBottomNavItemsDialog()
    }
}
