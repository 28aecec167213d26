/*
 * Applies one loaded shelf-display triple to the fragment. It keeps the second list on the
 * fragment and sends the first to the parent shelf. It then recomputes the count and grid rows,
 * updates the empty and refresh state, shows the prepared UI items and snapshots them.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import androidx.core.view.isGone
import io.legado.app.data.dao.BookShelfDisplay
import io.legado.app.ui.main.bookshelf.compose.BookshelfItemUi
import io.legado.app.ui.main.bookshelf.style1.BookshelfFragment1
import kotlinx.coroutines.delay

internal suspend fun BooksFragment.emitShelfDisplays(
    result: Triple<List<BookShelfDisplay>, List<BookShelfDisplay>, List<BookshelfItemUi>>,
    snapshotKey: String
) {
    val (allDisplays, displays, composeItems) = result
    // Kept on the fragment because startLastUpdateTimeLoop rebuilds items from this field.
    shelfDisplays = displays
    (parentFragment as? BookshelfFragment1)?.onShelfDisplaysChanged(groupId, allDisplays)
    itemCount = displays.size
    if (bookshelfLayout >= 2) {
        // For example, 10 displays at 4 per row give 10 / 4 = 2, plus 1, so 3 rows.
        totalRows = if (itemCount % bookshelfLayout == 0) itemCount / bookshelfLayout
        else itemCount / bookshelfLayout + 1
    }
    binding.tvEmptyMsg.isGone = itemCount > 0
    binding.refreshLayout.isEnabled = enableRefresh && itemCount > 0
    setComposeItems(composeItems)
    // Saved under snapshotKey so restoreComposeSnapshot can read the same items back.
    saveComposeSnapshot(snapshotKey, composeItems)
    delay(100)
}
