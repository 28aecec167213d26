/*
 * Removes a recently read book from the database, matched by name and author, and from the widget
 * store, both on the IO dispatcher, then reloads the fragment's data.
 */
package io.legado.app.ui.main.readrecord

import io.legado.app.data.appDb
import io.legado.app.ui.about.RecentReadBook
import io.legado.app.ui.about.ReadRecordWidgetStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReadRecordFragment.deleteRecentBookAndReload(item: RecentReadBook) {
    withContext(Dispatchers.IO) {
        appDb.readRecentBookDao.deleteSameBook(item.book.name, item.book.author)
        ReadRecordWidgetStore.removeRecentSnapshot(item.book)
    }
    loadData(true)
}
