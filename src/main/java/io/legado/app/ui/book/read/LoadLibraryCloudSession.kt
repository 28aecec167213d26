/*
 * Picks the library cloud session for a book: forced refresh when asked, otherwise the activity's
 * current session, opening one only when none is held.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.entities.Book
import io.legado.app.help.book.library.LibraryCloudSession
import io.legado.app.help.book.library.LibraryCloudSync

suspend fun ReadBookActivity.loadLibraryCloudSession(
    refresh: Boolean,
    book: Book,
): LibraryCloudSession {
    return if (refresh) {
        LibraryCloudSync.refreshSession(book)
    } else {
        currentLibraryCloudSession()
            ?: LibraryCloudSync.openSession(book)
    }
}
