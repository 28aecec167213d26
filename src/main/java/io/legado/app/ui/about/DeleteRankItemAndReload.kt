/*
 * Deletes a rank item's records on the IO dispatcher, then calls loadData once the deletion
 * returns.
 */
package io.legado.app.ui.about

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReadRecordActivity.deleteRankItemAndReload(item: ReadRecordRankItem) {
    withContext(Dispatchers.IO) {
        deleteRankItem(item)
    }
    loadData()
}
