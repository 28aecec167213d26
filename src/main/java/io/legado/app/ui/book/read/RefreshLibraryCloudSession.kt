/*
 * Loads the library cloud session on the IO dispatcher, then stores it and its state on the
 * activity and updates the read menu's cloud indicator.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.entities.Book
import io.legado.app.help.book.library.LibraryCloudState
import io.legado.app.model.ReadBook
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReadBookActivity.refreshLibraryCloudSession(
    book: Book,
    silent: Boolean,
    refresh: Boolean,
) {
    val session = withContext(Dispatchers.IO) {
        loadLibraryCloudSession(refresh, book)
    }
    // The open book may have changed during the load; returning here keeps another book's session
    // and state from being applied.
    if (ReadBook.book?.bookUrl != book.bookUrl) return
    libraryCloudSession = session
    libraryCloudState = session.state
    binding.readMenu.updateCloudLibraryState(session.state)
    // A toast appears only when not silent and the state is anything other than READY.
    if (!silent && session.state != LibraryCloudState.READY) {
        toastOnUi(libraryCloudStateMessage(session))
    }
}
