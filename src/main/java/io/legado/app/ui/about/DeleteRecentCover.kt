/*
 * Removes a recent cover's entry from both the database and the widget store.
 */
package io.legado.app.ui.about

import io.legado.app.data.appDb

internal fun deleteRecentCover(item: ReadRecentVisualItem) {
    val book = item.book
    // With a book, both removals match by name and author; without one, both use the snapshot's
    // book URL.
    if (book != null) {
        appDb.readRecentBookDao.deleteSameBook(book.name, book.author)
        ReadRecordWidgetStore.removeRecentSnapshot(book)
    } else {
        appDb.readRecentBookDao.delete(item.snapshot.bookUrl)
        ReadRecordWidgetStore.removeRecentSnapshot(item.snapshot.bookUrl)
    }
}
