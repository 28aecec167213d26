/*
 * Deletes a recent cover on the IO dispatcher, then calls loadData once the deletion returns.
 */
package io.legado.app.ui.about

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReadRecordActivity.deleteRecentCoverAndReload(item: ReadRecentVisualItem) {
    withContext(Dispatchers.IO) {
        deleteRecentCover(item)
    }
    loadData()
}
