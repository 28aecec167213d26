/*
 * Picks a cloud session for a book: refresh always rebuilds it; otherwise the activity's current
 * session is reused, and a new one is opened only when none exists.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.entities.Book
import io.legado.app.help.book.library.LibraryCloudSession
import io.legado.app.help.book.library.LibraryCloudSync

internal suspend fun loadLibraryCloudSession(
    refresh: Boolean,
    book: Book,
    activity: ReadBookActivity
): LibraryCloudSession {
    return when {
        refresh -> LibraryCloudSync.refreshSession(book)
        else -> activity.currentLibraryCloudSession() ?: LibraryCloudSync.openSession(book)
    }
}
