/*
 * Stores an image the user picked into an icon package on the IO dispatcher. It then makes the
 * saved entry the one being edited, refreshes the edit dialog and the package list, and confirms
 * the result with a toast.
 */
package io.legado.app.ui.config

import android.net.Uri
import io.legado.app.R
import io.legado.app.help.config.NavigationBarIconConfig
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SelectIconAction(
    private val request: NavigationBarManageActivity.IconRequest,
    private val activity: NavigationBarManageActivity,
    private val uri: Uri
) {
    suspend operator fun invoke() {
        runCatching {
            withContext(Dispatchers.IO) {
                SelectIconEntryAction(
                    request = request,
                    activity = activity,
                    uri = uri
                ).invoke()
            }
        }.onSuccess { saved ->
            activity.editingEntry = saved
            // pending edits work on their own copy of the icon map
            activity.pendingConfig = saved.config.copy(icons = saved.config.icons.toMutableMap())
            // The Boolean result is ignored here, so unlike saving a package, no navigation bar
            // reference is synced.
            activity.notifyAppliedIfNeeded(saved)
            activity.refreshEditDialog()
            activity.loadPackages()
            activity.toastOnUi(R.string.success)
        }.onFailure {
            // Falls back to the decode-failure text when the exception carries no message.
            activity.toastOnUi(it.localizedMessage ?: activity.getString(R.string.navigation_icon_decode_failed))
        }
    }
}
