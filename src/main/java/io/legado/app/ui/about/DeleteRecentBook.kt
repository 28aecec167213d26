/*
 * Removes a recent book from the database by name and author, then drops its widget snapshot.
 */
package io.legado.app.ui.about

import io.legado.app.data.appDb

internal fun deleteRecentBook(item: RecentReadBook) {
    appDb.readRecentBookDao.deleteSameBook(item.book.name, item.book.author)
    ReadRecordWidgetStore.removeRecentSnapshot(item.book)
}
