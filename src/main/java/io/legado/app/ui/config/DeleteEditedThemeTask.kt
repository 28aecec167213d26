/*
 * Deletes a stored theme entry, then on the main thread closes the dialog and reloads the
 * activity's theme list.
 */
package io.legado.app.ui.config

import androidx.appcompat.app.AlertDialog
import io.legado.app.help.config.ThemePackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteEditedThemeTask(
    private val localEntry: ThemePackageManager.Entry,
    private val dialog: AlertDialog,
    private val activity: ThemeManageActivity,
) {
    suspend fun invoke() {
        ThemePackageManager.deleteLocal(localEntry)
        // Deletion completes before the dialog closes and the list reloads.
        withContext(Dispatchers.Main) {
            dialog.dismiss()
            activity.loadThemes()
        }
    }
}
