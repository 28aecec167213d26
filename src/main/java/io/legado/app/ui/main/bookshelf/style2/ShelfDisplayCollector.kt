/*
 * Applies each sorted shelf result to the fragment. Each result pairs display rows with prebuilt
 * UI items. Books become minimal copies of the displays, and the UI items replace the Compose
 * list.
 */
package io.legado.app.ui.main.bookshelf.style2

import androidx.core.view.isGone
import io.legado.app.data.dao.BookShelfDisplay
import io.legado.app.ui.main.bookshelf.compose.BookshelfItemUi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class ShelfDisplayCollector(
    private val fragment: BookshelfFragment2,
    private val snapshotKey: String
) : FlowCollector<Pair<List<BookShelfDisplay>, List<BookshelfItemUi>>> {
    override suspend fun emit(value: Pair<List<BookShelfDisplay>, List<BookshelfItemUi>>) {
        val (displays, uiItems) = value
        fragment.shelfDisplays = displays
        fragment.books = List(displays.size) { displays[it].toMinimalBook() }
        fragment.composeItems = uiItems
        // Raises the version counter on every emission, so code comparing versions sees a change
        // even if the list looks equal.
        fragment.composeDataVersion++
        fragment.itemCount = fragment.getItemCount()
        fragment.binding.tvEmptyMsg.isGone =
            fragment.itemCount > 0
        fragment.binding.refreshLayout.isEnabled =
            fragment.enableRefresh && fragment.itemCount > 0
        // Saves the new UI items under this collector's key before the pause, so the snapshot
        // matches what was just shown.
        fragment.saveComposeSnapshot(snapshotKey, uiItems)
        delay(100)
    }
}
