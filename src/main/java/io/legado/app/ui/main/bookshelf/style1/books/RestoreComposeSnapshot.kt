/*
 * Reads cached bookshelf items for a key and passes them to restoreComposeItems on the main
 * thread.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import io.legado.app.ui.main.bookshelf.compose.BookshelfSnapshotStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BooksFragment.restoreComposeSnapshot(snapshotKey: String) {
    // With no cached entry, the call returns without touching the UI.
    val cachedItems = BookshelfSnapshotStore.read(snapshotKey) ?: return
    withContext(Dispatchers.Main) { restoreComposeItems(snapshotKey, cachedItems) }
}
