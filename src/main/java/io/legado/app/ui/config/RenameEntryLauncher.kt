/*
 * Renames an entry on a background thread and tells the user how it went, reloading the activity's
 * entry list only after success.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.config.AdvancedTipPackageManager
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RenameEntryLauncher(
    private val activity: AdvancedTipManageActivity,
    private val entry: AdvancedTipPackageManager.Entry,
    private val name: String,
) {
    suspend operator fun invoke() {
        // Any exception thrown by the IO work is caught here and shown as a toast instead of
        // propagating.
        runCatching {
            withContext(Dispatchers.IO) {
                // The blocking rename runs on the IO dispatcher, while the toast and reload run
                // back on the caller's context.
                RenameEntryUpdate(activity, entry, name).invoke()
            }
        }.onSuccess {
            activity.toastOnUi(R.string.success)
            activity.loadEntries()
        }.onFailure {
            activity.toastOnUi(it.localizedMessage)
        }
    }
}
