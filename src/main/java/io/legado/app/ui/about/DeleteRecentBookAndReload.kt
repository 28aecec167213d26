/*
 * Deletes a recent book on the IO dispatcher, then calls loadData once the deletion returns.
 */
package io.legado.app.ui.about

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReadRecordActivity.deleteRecentBookAndReload(book: RecentReadBook) {
    withContext(Dispatchers.IO) {
        deleteRecentBook(book)
    }
    loadData()
}
