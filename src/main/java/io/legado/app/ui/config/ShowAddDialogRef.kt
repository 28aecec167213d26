/*
 * No-argument function object that opens the activity's add dialog when invoked.
 */
package io.legado.app.ui.config

internal class ShowAddDialogRef(
    private val activity: ThemeManageActivity
) : () -> Unit {
    override fun invoke() {
        activity.showAddDialog()
    }
}
