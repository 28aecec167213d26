/*
 * Deletes one day's reading record, keyed by the date's string form, on the IO dispatcher, then
 * reloads the fragment's data.
 */
package io.legado.app.ui.main.readrecord

import io.legado.app.data.appDb
import io.legado.app.ui.about.DailyReadSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReadRecordFragment.deleteDailyRecord(item: DailyReadSummary) {
    withContext(Dispatchers.IO) {
        appDb.readRecordDailyDao.delete(item.date.toString())
    }
    loadData(true)
}
