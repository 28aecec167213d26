/*
 * Fetches an entry on the IO dispatcher and opens the edit dialog with the result.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TopBarManageActivity.loadEditDialog(base: TopBarConfig.Entry) {
    // Failures are caught and shown as a toast instead of propagating.
    runCatching {
        withContext(Dispatchers.IO) {
            downloadEditingEntry(base)
        }
    }.onSuccess { entry ->
        showEditDialog(entry)
    }.onFailure { error ->
        toastOnUi(error.localizedMessage)
    }
}
