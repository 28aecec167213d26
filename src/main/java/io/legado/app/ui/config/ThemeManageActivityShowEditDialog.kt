/*
 * Opens the theme edit dialog for a theme package entry, downloading a remote entry first. The
 * entry and the binding built from its config are stored on the activity while the dialog is open
 * and cleared on dismiss. A read failure shows a toast unless the coroutine job was cancelled.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.config.ThemePackageManager
import io.legado.app.lib.dialogs.AndroidAlertBuilder
import io.legado.app.utils.applyTint
import io.legado.app.utils.toastOnUi

suspend fun ThemeManageActivity.showEditDialog(entry: ThemePackageManager.Entry) {
    runCatching {
        if (entry.source == ThemePackageManager.Source.REMOTE) {
            // Remote entries are fetched through the activity's cloudContainerId, so the dialog
            // always edits the downloaded entry rather than the remote one.
            ThemePackageManager.download(entry, cloudContainerId, "theme")
        } else {
            entry
        }
    }.onSuccess { editable ->
        val config = ThemePackageManager.getConfig(editable)
        val editBinding = createEditBinding(config, editable)
        fun resetDialogFields() {
            editDialogBinding = null
            editingEntry = null
        }
        editDialogBinding = editBinding
        editingEntry = editable
        val dialog = AndroidAlertBuilder(this).apply {
            setTitle(getString(R.string.theme_edit))
            customView { editBinding.root }
            onDismiss { resetDialogFields() }
        }.build()
        dialog.setOnShowListener {
            dialog.applyTint()
            applyThemeEditDialogSize(dialog)
        }
        applyThemeEditFonts(editBinding)
        bindThemeEditDialogActions(dialog, editBinding)
        dialog.show()
    }.onFailure {
        if (!it.isJobCancellation()) {
            toastOnUi(getString(R.string.theme_package_read_failed, it.localizedMessage))
        }
    }
}
