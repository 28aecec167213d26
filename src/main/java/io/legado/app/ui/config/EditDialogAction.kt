/*
 * Downloads the full form of a navigation bar icon entry on the IO dispatcher through
 * EditDialogDownload. It then opens the activity's edit dialog with the result, or shows the
 * failure message as a toast.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EditDialogAction(
    private val base: NavigationBarIconConfig.Entry,
    private val activity: NavigationBarManageActivity
) {
    suspend operator fun invoke() {
        runCatching {
            withContext(Dispatchers.IO) {
                EditDialogDownload(
                    base = base,
                    activity = activity
                ).invoke()
            }
        }.onSuccess { full ->
            activity.showEditDialog(full)
        }.onFailure {
            // Any exception thrown during the download, including one raised on the IO thread,
            // ends up here.
            activity.toastOnUi(it.localizedMessage)
        }
    }
}
