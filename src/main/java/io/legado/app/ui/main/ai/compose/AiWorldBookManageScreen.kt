/*
 * Builds the world-book management screen: a header with import and new buttons, a search field, a
 * lazy list of book cards, and three dialogs for editing a book, editing an entry and pasting
 * import JSON. AiWorldBookManageScreen keeps the query, the one expanded book and the open dialog
 * as local state. Each dialog closes itself before handing its result to the matching
 * AiWorldBookManageActions callback. WorldBookCard draws one book with its switch, action buttons
 * and, while expanded, its entry rows, reporting every tap upward without changing the book.
 * Saving, copying, deleting, toggling and importing are left to the host.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.ui.main.ai.AiWorldBookConfig
import io.legado.app.ui.main.ai.AiWorldBookEntryConfig

/** What the world-book screen asks its host to do. */
internal class AiWorldBookManageActions(
    val onSaveBook: (WorldBookEditState) -> Unit,
    val onCopyBook: (AiWorldBookConfig) -> Unit,
    val onDeleteBook: (AiWorldBookConfig) -> Unit,
    val onExportBook: (AiWorldBookConfig) -> Unit,
    val onToggleBook: (AiWorldBookConfig) -> Unit,
    val onSaveEntry: (AiWorldBookConfig, AiWorldBookEntryConfig) -> Unit,
    val onDeleteEntry: (AiWorldBookConfig, AiWorldBookEntryConfig) -> Unit,
    val onToggleEntry: (AiWorldBookConfig, AiWorldBookEntryConfig) -> Unit,
    val onImport: (AiWorldBookImportPayload) -> Unit,
)

/** The world books, filtered by the search over book names, entry titles, keywords and texts. */
@Composable
internal fun AiWorldBookManageScreen(books: List<AiWorldBookConfig>, style: AiComposeStyle, actions: AiWorldBookManageActions) {
    var query by remember { mutableStateOf("") }
    /**
     * Only one book is expanded at a time; null means all are folded.
     */
    var expandedBookId by remember { mutableStateOf<String?>(null) }
    /**
     * A non-null value opens the book dialog; an id of null inside it means a new book.
     */
    var editingBook by remember { mutableStateOf<WorldBookEditState?>(null) }
    /**
     * A non-null pair opens the entry dialog and keeps the book that the entry belongs to.
     */
    var editingEntry by remember { mutableStateOf<Pair<AiWorldBookConfig, AiWorldBookEntryConfig>?>(null) }
    var importing by remember { mutableStateOf(false) }
    /**
     * Matching ignores case, and a blank query keeps every book; for example, the query "dragon"
     * keeps a book whose name lacks it when one entry has the keyword "Red Dragon".
     */
    val shown = books.filter { book ->
        query.isBlank() || book.name.contains(query, true) || book.entries.any { e ->
            e.title.contains(query, true) || e.content.contains(query, true) || e.keywords.any { it.contains(query, true) }
        }
    }
    val colors = style.colors
    Column(Modifier.fillMaxSize().background(colors.background).padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("世界书", color = colors.primaryText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            TextButton(onClick = { importing = true }) { Text("导入", color = colors.accent) }
            // A new book starts with no id, an empty name and description, a limit of "5" held as
            // text for the field, and enabled.
            TextButton(onClick = { editingBook = WorldBookEditState(null, "", "", "5", true) }) { Text("新建", color = colors.accent) }
        }
        OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), placeholder = { Text("搜索世界书、条目、关键词") })
        // Built from the filtered list on every composition, so the index passed to invoke points
        // into shown, not into books.
        val content = WorldBookItemContent(
            shown, expandedBookId, style,
            onExpandedChange = { expandedBookId = it },
            onEditBook = { editingBook = WorldBookEditState(it.id, it.name, it.description, it.maxEntries.toString(), it.enabled) },
            onCopyBook = actions.onCopyBook, onDeleteBook = actions.onDeleteBook, onExportBook = actions.onExportBook,
            onToggleBook = actions.onToggleBook,
            onAddEntry = { editingEntry = it to AiWorldBookEntryConfig() },
            onEditEntry = { book, entry -> editingEntry = book to entry },
            onDeleteEntry = actions.onDeleteEntry, onToggleEntry = actions.onToggleEntry,
        )
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { Spacer(Modifier.height(16.dp)) }
            // Rows are keyed by book id; the leading spacer item has no key and sits above them.
            items(shown.size, key = { shown[it].id }) { index -> with(content) { invoke(index) } }
        }
    }
    editingBook?.let { state ->
        var edit by remember(state) { mutableStateOf(state) }
        AlertDialog(
            onDismissRequest = { editingBook = null },
            title = { Text(if (state.id == null) "新建世界书" else "编辑世界书") },
            text = {
                Column {
                    OutlinedTextField(edit.name, { edit = edit.copy(name = it) }, label = { Text("名称") })
                    OutlinedTextField(edit.description, { edit = edit.copy(description = it) }, label = { Text("简介") })
                    // The limit is edited and passed on as raw text; no number check happens here.
                    OutlinedTextField(edit.maxEntries, { edit = edit.copy(maxEntries = it) }, label = { Text("最多条目数") })
                }
            },
            confirmButton = { TextButton(onClick = { editingBook = null; actions.onSaveBook(edit) }) { Text("保存") } },
        )
    }
    editingEntry?.let { (book, entry) ->
        var title by remember(entry) { mutableStateOf(entry.title) }
        // Keywords are shown joined by a full-width comma, which the save step splits again.
        var keywords by remember(entry) { mutableStateOf(entry.keywords.joinToString("，")) }
        var text by remember(entry) { mutableStateOf(entry.content) }
        AlertDialog(
            onDismissRequest = { editingEntry = null },
            title = { Text(book.name) },
            text = {
                Column {
                    OutlinedTextField(title, { title = it }, label = { Text("条目标题") })
                    OutlinedTextField(keywords, { keywords = it }, label = { Text("关键词（逗号分隔）") })
                    OutlinedTextField(text, { text = it }, label = { Text("内容") })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    editingEntry = null
                    val words = keywords.split(',', '，').map { it.trim() }.filter { it.isNotEmpty() }
                    actions.onSaveEntry(book, entry.copy(title = title.trim(), keywords = words, content = text))
                }) { Text("保存") }
            },
        )
    }
    if (importing) {
        // Remembered inside the if, so the text is dropped when the dialog closes and each import
        // starts empty.
        var raw by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { importing = false },
            title = { Text("导入世界书") },
            text = { OutlinedTextField(raw, { raw = it }, label = { Text("JSON") }) },
            confirmButton = {
                TextButton(onClick = { importing = false; actions.onImport(AiWorldBookImportPayload(System.nanoTime(), raw)) }) { Text("导入") }
            },
        )
    }
}

/** A book: its name and switch, its actions, and while expanded its entries. */
@Composable
internal fun WorldBookCard(
    book: AiWorldBookConfig,
    expanded: Boolean,
    style: AiComposeStyle,
    onExpandedChange: () -> Unit,
    onEdit: () -> Unit,
    onCopy: () -> Unit,
    onDelete: () -> Unit,
    onExport: () -> Unit,
    onToggle: () -> Unit,
    onAddEntry: () -> Unit,
    onEditEntry: (AiWorldBookEntryConfig) -> Unit,
    onDeleteEntry: (AiWorldBookEntryConfig) -> Unit,
    onToggleEntry: (AiWorldBookEntryConfig) -> Unit,
) {
    val colors = style.colors
    Surface(shape = RoundedCornerShape(style.metrics.cardRadius), color = colors.cardSurface,
        border = BorderStroke(style.metrics.strokeWidth, colors.stroke), modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // The whole header row toggles expansion, while the switch beside it takes its own
            // taps.
            Row(Modifier.fillMaxWidth().clickable(onClick = onExpandedChange), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(book.name, color = colors.primaryText, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                    // With 3 entries and the description "Lore", this shows "3 个条目 · Lore"; a
                    // blank description leaves only the count.
                    Text("${book.entries.size} 个条目" + book.description.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty(),
                        color = colors.secondaryText, fontSize = 12.sp)
                }
                // The new checked value is ignored: onToggle asks the host to flip the book, and
                // the switch reflects whatever enabled value comes back.
                Switch(checked = book.enabled, onCheckedChange = { onToggle() })
            }
            if (expanded) {
                Row {
                    // Five actions in a fixed order, shown only while the card is expanded.
                    listOf("编辑" to onEdit, "复制" to onCopy, "导出" to onExport, "删除" to onDelete, "添加条目" to onAddEntry)
                        .forEach { (label, action) -> TextButton(onClick = action) { Text(label, color = colors.accent, fontSize = 12.sp) } }
                }
                book.entries.forEach { entry ->
                    Row(Modifier.fillMaxWidth().clickable { onEditEntry(entry) }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(entry.title, color = colors.primaryText, fontSize = 14.sp)
                            // Keywords are joined with an enumeration comma for display only.
                            Text(entry.keywords.joinToString("、"), color = colors.secondaryText, fontSize = 12.sp)
                        }
                        TextButton(onClick = { onDeleteEntry(entry) }) { Text("删除", color = colors.accent, fontSize = 12.sp) }
                        // As with the book switch, the entry's checked value comes only from the
                        // entry the host passes back.
                        Switch(checked = entry.enabled, onCheckedChange = { onToggleEntry(entry) })
                    }
                }
            }
        }
    }
}
