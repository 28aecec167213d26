/*
 * Takes each new book list from a flow and applies it to the fragment: it stores the books,
 * refreshes the Compose items, recounts the items and, for the non-Compose grid, works out the row
 * count. It then shows the empty message and enables pull-to-refresh based on that count.
 */
package io.legado.app.ui.main.bookshelf.style2

import androidx.core.view.isGone
import io.legado.app.data.entities.Book
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class BookListCollector(
    private val fragment: BookshelfFragment2
) : FlowCollector<List<Book>> {
    override suspend fun emit(value: List<Book>) {
        fragment.books = value
        fragment.updateComposeItems()
        fragment.itemCount = fragment.getItemCount()
        val bookshelfLayout = fragment.bookshelfLayout
        if (!fragment.useComposeBookshelf && bookshelfLayout >= 2) {
            // Rounds up so a partial last row counts: 7 items in a layout of 3 give 7 / 3 = 2 with
            // remainder 1, so 3 rows.
            fragment.totalRows = if (fragment.itemCount % bookshelfLayout == 0) {
                fragment.itemCount / bookshelfLayout
            } else {
                fragment.itemCount / bookshelfLayout + 1
            }
        }
        fragment.binding.tvEmptyMsg.isGone =
            fragment.itemCount > 0
        fragment.binding.refreshLayout.isEnabled =
            fragment.enableRefresh && fragment.itemCount > 0
        // Holds this emit for 100 ms, so a sequential upstream cannot deliver the next list until
        // the pause ends.
        delay(100)
    }
}
