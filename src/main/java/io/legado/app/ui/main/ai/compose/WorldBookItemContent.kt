/*
 * Renders one world book row of a lazy list by looking up the book at an index and handing it to
 * WorldBookCard. The constructor takes the whole list, the currently expanded book id and a set of
 * callbacks. Invoke binds each callback to the row's book, so the card only has to supply entries.
 * Each bound lambda is remembered against its callback and book, so recomposing with the same
 * inputs reuses the same lambda.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.legado.app.ui.main.ai.AiWorldBookConfig
import io.legado.app.ui.main.ai.AiWorldBookEntryConfig

/** Content of one world book row in the lazy list: a card bound to the book at [items] index. */
internal class WorldBookItemContent(
    private val items: List<AiWorldBookConfig>,
    private val expandedBookId: String?,
    private val style: AiComposeStyle,
    private val onExpandedChange: (String?) -> Unit,
    private val onEditBook: (AiWorldBookConfig) -> Unit,
    private val onCopyBook: (AiWorldBookConfig) -> Unit,
    private val onDeleteBook: (AiWorldBookConfig) -> Unit,
    private val onExportBook: (AiWorldBookConfig) -> Unit,
    private val onToggleBook: (AiWorldBookConfig) -> Unit,
    private val onAddEntry: (AiWorldBookConfig) -> Unit,
    private val onEditEntry: (AiWorldBookConfig, AiWorldBookEntryConfig) -> Unit,
    private val onDeleteEntry: (AiWorldBookConfig, AiWorldBookEntryConfig) -> Unit,
    private val onToggleEntry: (AiWorldBookConfig, AiWorldBookEntryConfig) -> Unit
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws if index is outside items, so the lazy list's item count must match items.size.
        val item = items[index]
        // A tap on the already expanded book (expandedBookId equals its id) sends null to collapse
        // it; otherwise it sends the book's id, so at most one book is expanded at a time.
        // expandedBookId is a remember key, so the toggle always reads the current value.
        WorldBookCard(
            book = item,
            expanded = expandedBookId == item.id,
            style = style,
            onExpandedChange = remember(onExpandedChange, expandedBookId, item) {
                { onExpandedChange(if (expandedBookId == item.id) null else item.id) }
            },
            onEdit = remember(onEditBook, item) {
                { onEditBook(item) }
            },
            onCopy = remember(onCopyBook, item) {
                { onCopyBook(item) }
            },
            onDelete = remember(onDeleteBook, item) {
                { onDeleteBook(item) }
            },
            onExport = remember(onExportBook, item) {
                { onExportBook(item) }
            },
            onToggle = remember(onToggleBook, item) {
                { onToggleBook(item) }
            },
            onAddEntry = remember(onAddEntry, item) {
                { onAddEntry(item) }
            },
            onEditEntry = remember(onEditEntry, item) {
                { entry: AiWorldBookEntryConfig -> onEditEntry(item, entry) }
            },
            onDeleteEntry = remember(onDeleteEntry, item) {
                { entry: AiWorldBookEntryConfig -> onDeleteEntry(item, entry) }
            },
            onToggleEntry = remember(onToggleEntry, item) {
                { entry: AiWorldBookEntryConfig -> onToggleEntry(item, entry) }
            }
        )
    }
}
