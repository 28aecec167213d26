/*
 * Stores the given bookshelf UI items in BookshelfSnapshotStore under the key, where
 * restoreComposeSnapshot reads them.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import io.legado.app.ui.main.bookshelf.compose.BookshelfItemUi
import io.legado.app.ui.main.bookshelf.compose.BookshelfSnapshotStore

internal fun saveComposeSnapshotItems(
    snapshotKey: String,
    items: List<BookshelfItemUi>
) {
    BookshelfSnapshotStore.save(snapshotKey, items)
}
