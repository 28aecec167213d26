/*
 * Applies one loaded pair of book lists to the fragment. The first list goes to the parent shelf
 * fragment, and the second list drives the item count, grid rows, empty message, refresh switch
 * and displayed items.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import androidx.core.view.isGone
import io.legado.app.data.entities.Book
import io.legado.app.ui.main.bookshelf.style1.BookshelfFragment1
import kotlinx.coroutines.delay

internal suspend fun BooksFragment.emitBooks(
    result: Pair<List<Book>, List<Book>>
) {
    val (books, newData) = result
    (parentFragment as? BookshelfFragment1)?.onBooksChanged(groupId, books)
    itemCount = newData.size
    if (bookshelfLayout >= 2) {
        // Rows round up for partial rows: 7 books at 3 per row give 7 / 3 = 2, plus 1, so 3 rows.
        totalRows = if (itemCount % bookshelfLayout == 0) itemCount / bookshelfLayout
        else itemCount / bookshelfLayout + 1
    }
    binding.tvEmptyMsg.isGone = itemCount > 0
    // Pull-to-refresh stays off on an empty list even when enableRefresh is true.
    binding.refreshLayout.isEnabled = enableRefresh && itemCount > 0
    updateComposeItems(newData.map { it.toShelfDisplay() })
    delay(100)
}
