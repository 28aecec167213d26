/*
 * Private counterpart that runs deleteRankItemFromActions on the IO dispatcher, then calls
 * loadData once it returns.
 */
package io.legado.app.ui.about

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun ReadRecordActivity.deleteRankItemFromActionsAndReload(item: ReadRecordRankItem) {
    withContext(Dispatchers.IO) {
        deleteRankItemFromActions(item)
    }
    loadData()
}
