/*
 * Shows a choice list of backup names titled with the select-restore-file string, and on a valid
 * pick restores that name through the fragment.
 */
package io.legado.app.ui.config

import android.content.Context

import io.legado.app.R
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog

internal fun showRestoreDialog(
    context: Context,
    names: ArrayList<String>,
    fragment: BackupConfigFragment,
) {
    context.showComposeChoiceListDialog(
        context.getString(R.string.select_restore_file),
        names,
    ) { index ->
        if (index in names.indices) {
            // Posting defers the restore until after the callback; with no fragment view, nothing
            // runs.
            fragment.view?.post {
                fragment.restoreWebDav(names[index])
            }
        }
    }
}
