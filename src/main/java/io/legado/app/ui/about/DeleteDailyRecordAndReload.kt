/*
 * Deletes a daily record on the IO dispatcher, then reloads.
 */
package io.legado.app.ui.about

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReadRecordActivity.deleteDailyRecordAndReload(summary: DailyReadSummary) {
    withContext(Dispatchers.IO) {
        deleteDailyRecord(summary)
    }
    // Runs only after withContext returns, so the reload comes after the deletion.
    loadData()
}
