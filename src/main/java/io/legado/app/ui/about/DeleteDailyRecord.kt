/*
 * Removes one day's reading record, using the summary's date as text for the key.
 */
package io.legado.app.ui.about

import io.legado.app.data.appDb

internal fun deleteDailyRecord(summary: DailyReadSummary) {
    appDb.readRecordDailyDao.delete(summary.date.toString())
}
