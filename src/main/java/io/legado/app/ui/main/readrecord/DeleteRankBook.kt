/*
 * Deletes reading records matching a ranked book's display name on the IO dispatcher, then reloads
 * the fragment's data after that returns.
 */
package io.legado.app.ui.main.readrecord

import io.legado.app.data.appDb
import io.legado.app.ui.about.ReadRecordRankItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReadRecordFragment.deleteRankBookAndReload(item: ReadRecordRankItem) {
    withContext(Dispatchers.IO) {
        appDb.readRecordDao.deleteByName(item.displayName)
    }
    loadData(true)
}
