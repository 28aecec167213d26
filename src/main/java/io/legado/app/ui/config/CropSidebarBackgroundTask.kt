/*
 * Saves a cropped sidebar background off the main thread, then puts the returned entry back into
 * the editing state and refreshes the dialog and the package list. On failure it shows a toast
 * instead.
 */
package io.legado.app.ui.config

import androidx.lifecycle.lifecycleScope
import io.legado.app.help.config.NavigationBarIconConfig
import io.legado.app.R
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun NavigationBarManageActivity.cropSidebarBackgroundTask(
    resultPath: String,
    entry: NavigationBarIconConfig.Entry
) {
    lifecycleScope.launch {
        runCatching {
            withContext(Dispatchers.IO) {
                cropSidebarSave(resultPath, entry)
            }
        }.onSuccess { newEntry ->
            editingEntry = newEntry
            // toMutableMap gives pendingConfig its own icons map, so edits go there rather than
            // into newEntry's map.
            pendingConfig = newEntry.config.copy(icons = newEntry.config.icons.toMutableMap())
            notifyAppliedIfNeeded(newEntry)
            refreshEditDialog()
            loadPackages()
            toastOnUi(R.string.success)
        }.onFailure {
            // Uses the decode-failed text when the exception has no localized message.
            toastOnUi(it.localizedMessage ?: getString(R.string.navigation_icon_decode_failed))
        }
    }
}
