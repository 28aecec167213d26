/*
 * Recomputes a container's usage on the IO dispatcher, then stores it through
 * LibraryContainerManager, toasts and reloads, or toasts the error on failure.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.book.library.LibraryContainerConfig
import io.legado.app.help.book.library.LibraryContainerManager
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LibraryContainerManageActivity.refreshCapacity(
    showWait: Boolean,
    config: LibraryContainerConfig
) {
    runCatching {
        withContext(Dispatchers.IO) {
            refreshContainerUsage(config)
        }
    }.onSuccess { usedBytes ->
        LibraryContainerManager.updateUsage(config.id, usedBytes)
        toastOnUi(R.string.s3_container_capacity_refreshed)
        reload()
    }.onFailure {
        // An error without a localized message gives an empty toast.
        toastOnUi(it.localizedMessage.orEmpty())
    }
    // Runs after success and failure alike, but only when the caller asked for the wait dialog.
    if (showWait) {
        waitDialog.dismiss()
    }
}
