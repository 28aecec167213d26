/*
 * Applies a saved bookshelf snapshot only if the fragment is attached, the key still matches, and
 * no items are shown yet.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import io.legado.app.ui.main.bookshelf.compose.BookshelfItemUi

/**
 * 如果快照仍然有效, 恢复 Compose 书架快照。
 */
suspend fun restoreComposeSnapshot(
    fragment: BooksFragment,
    snapshotKey: String,
    items: List<BookshelfItemUi>
) {
    if (fragment.isAdded && fragment.currentComposeSnapshotKey() == snapshotKey && fragment.composeItems.isEmpty()) {
        fragment.applyComposeSnapshot(snapshotKey, items)
    }
}
