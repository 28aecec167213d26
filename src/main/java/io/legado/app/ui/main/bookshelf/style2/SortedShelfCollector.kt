/*
 * Sorts each incoming list of display rows with the sort setting of the fragment's current group.
 * It builds the matching UI items from the fragment's groups and update check, then emits both as
 * one pair.
 */
package io.legado.app.ui.main.bookshelf.style2

import io.legado.app.data.dao.BookShelfDisplay
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.main.bookshelf.compose.BookshelfItemUi
import io.legado.app.ui.main.bookshelf.compose.buildBookshelfItems
import kotlinx.coroutines.flow.FlowCollector

class SortedShelfCollector(
    private val collector: FlowCollector<Pair<List<BookShelfDisplay>, List<BookshelfItemUi>>>,
    private val fragment: BookshelfFragment2
) : FlowCollector<List<BookShelfDisplay>> {
    override suspend fun emit(value: List<BookShelfDisplay>) {
        val sorted = fragment.sortShelfDisplays(value, AppConfig.getBookSortByGroupId(fragment.groupId))
        // Groups and the root flag are read at emit time, so a group change applies from the next
        // list onward.
        val uiItems = buildBookshelfItems(
            bookGroups = fragment.bookGroups,
            shelfDisplays = sorted,
            isRoot = fragment.groupId == BookshelfFragment2.ROOT,
            groupId = fragment.groupId,
            isUpdateCheck = fragment::isUpdate
        )
        collector.emit(sorted to uiItems)
    }
}
