/*
 * Removes a recent-read entry from the database and the widget store without switching threads, so
 * the caller picks the thread.
 */
package io.legado.app.ui.main.readrecord

import io.legado.app.data.appDb
import io.legado.app.ui.about.ReadRecentVisualItem
import io.legado.app.ui.about.ReadRecordWidgetStore

internal fun removeRecentCover(item: ReadRecentVisualItem) {
    val presentedBook = item.book
    if (presentedBook != null) {
        appDb.readRecentBookDao.deleteSameBook(presentedBook.name, presentedBook.author)
        ReadRecordWidgetStore.removeRecentSnapshot(presentedBook)
    } else {
        appDb.readRecentBookDao.delete(item.snapshot.bookUrl)
        ReadRecordWidgetStore.removeRecentSnapshot(item.snapshot.bookUrl)
    }
}
