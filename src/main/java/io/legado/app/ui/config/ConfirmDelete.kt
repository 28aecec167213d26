/*
 * Deletes an entry off the main thread, then refreshes the screen state or shows the failure.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTipPackageManager
import io.legado.app.utils.toastOnUi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AdvancedTipManageActivity.confirmDelete(entry: AdvancedTipPackageManager.Entry) {

    // Dispatchers.IO keeps the deletion off the calling thread; runCatching routes any thrown
    // error to onFailure.
    runCatching { withContext(Dispatchers.IO) { confirmDeleteEntry(entry) } }

        .onSuccess {

            // The active id is re-read before notifyReader runs.
            activeIdState.value = manager.activeId()

            notifyReader()

            loadEntries()

        }

        .onFailure { toastOnUi(it.localizedMessage) }

}
