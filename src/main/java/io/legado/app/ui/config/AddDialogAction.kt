/*
 * Hands out showAddDialog as a no-argument callback bound to this activity.
 */
package io.legado.app.ui.config

internal fun TopBarManageActivity.addDialogAction(): () -> Unit {
    return ::showAddDialog
}
