/*
 * Shows the paragraph rules as a Compose list backed by adapter.items. load() refills that list
 * from loadRules() on IO at every resume, so changes made in ParagraphRuleEditActivity appear on
 * return. With a bookUrl extra, each row gets a switch bound to enabledIds and a debug action;
 * without the extra, both are left out. Dragging reorders adapter.items in memory only; when the
 * drag stops, the order is saved, the reader reloads if it shows that book, and the list is read
 * again. Imports parse JSON into rules and insert them after the existing ones.
 */
package io.legado.app.ui.book.read.config

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.google.gson.reflect.TypeToken
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.ParagraphRule
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.ContentProcessor
import io.legado.app.help.book.ParagraphRuleProcessor
import io.legado.app.model.ReadBook
import io.legado.app.ui.widget.compose.AppManagementLazyColumn
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.GSON
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * The paragraph rules, opened from the reader's menu with the extra "bookUrl": each rule's switch
 * enables it for that book; drag to reorder; tap to edit; its menu edits its variables, debugs it
 * on the book's chapter or deletes it. Rules come in from a file or a URL (JSON).
 */
class ParagraphRuleManageActivity : AppCompatActivity() {

    /** The rows shown, in their order. */
    class RuleAdapter {
        /**
         * Compose state: assigning a new list recomposes the screen, so changes must replace the
         * list rather than change it in place.
         */
        var items by mutableStateOf(emptyList<ParagraphRule>())
    }

    /**
     * Read once from the intent; it is null when the screen was opened without a book.
     */
    val bookUrl: String? by lazy { intent.getStringExtra("bookUrl") }
    /**
     * Replaced rather than mutated so that Compose sees each change.
     */
    var enabledIds by mutableStateOf(emptySet<Long>())
    val adapter = RuleAdapter()

    /**
     * The uri is null when the picker is cancelled, and then nothing is imported.
     */
    private val importDoc = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@registerForActivityResult
        lifecycleScope.launch { importRulesFromDoc(uri) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ComposeView(this).apply { setContent { LegadoComposeTheme { Screen() } } })
    }

    /**
     * Reloading on every resume also picks up rules added or edited in ParagraphRuleEditActivity.
     */
    override fun onResume() {
        super.onResume()
        load()
    }

    @androidx.compose.runtime.Composable
    private fun Screen() {
        val palette = rememberAppManagementPalette()
        val listState = rememberLazyListState()
        // Moves one item from from.index to to.index in a new list. For example, with [A, B, C]
        // and a move from 0 to 2, removeAt(0) leaves [B, C] and add(2, A) gives [B, C, A].
        val reorderState = rememberReorderableLazyListState(listState) { from, to ->
            adapter.items = adapter.items.toMutableList().apply { add(to.index, removeAt(from.index)) }
        }
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(getString(R.string.paragraph_rule), Modifier.weight(1f), color = palette.settings.primaryText, fontSize = 16.sp)
                TextButton(onClick = {
                    startActivity(Intent(this@ParagraphRuleManageActivity, ParagraphRuleEditActivity::class.java))
                }) { Text(getString(R.string.add)) }
                // The picker accepts any MIME type.
                TextButton(onClick = { importDoc.launch("*/*") }) { Text(getString(R.string.import_local)) }
                TextButton(onClick = { importFromUrl() }) { Text(getString(R.string.import_on_line)) }
            }
            AppManagementLazyColumn(palette, Modifier.fillMaxSize(), listState) {
                // Each row is keyed by rule.id, the same key the ReorderableItem uses, so the drag
                // state follows the rule when rows move.
                items(adapter.items, key = { it.id }) { rule ->
                    ReorderableItem(reorderState, key = rule.id) {
                        AppManagementListRow(
                            title = rule.name,
                            palette = palette,
                            switchChecked = bookUrl?.let { rule.id in enabledIds },
                            onSwitchCheckedChange = bookUrl?.let { url -> { enable -> toggle(enable, url, rule) } },
                            onClick = {
                                startActivity(
                                    Intent(this@ParagraphRuleManageActivity, ParagraphRuleEditActivity::class.java)
                                        .putExtra("id", rule.id)
                                )
                            },
                            moreActions = listOfNotNull(
                                AppManagementMenuAction(getString(R.string.paragraph_rule_vars)) { editVars(rule) },
                                // the debug run needs the book's chapter
                                bookUrl?.let { url -> AppManagementMenuAction(getString(R.string.paragraph_rule_debug)) { debug(url, rule) } },
                                AppManagementMenuAction(getString(R.string.delete)) {
                                    // Deletion runs without a confirmation dialog.
                                    lifecycleScope.launch { deleteRuleAndReload(rule) }
                                },
                            ),
                            dragHandle = {
                                Icon(
                                    painter = painterResource(R.drawable.ic_drag_handle),
                                    contentDescription = getString(R.string.sort),
                                    tint = palette.settings.secondaryText,
                                    modifier = Modifier.padding(end = 8.dp).draggableHandle(onDragStopped = {
                                        lifecycleScope.launch {
                                            // The new order is written on IO before the reader
                                            // refresh and the reload, so the reload reads back the
                                            // saved order.
                                            withContext(Dispatchers.IO) { saveParagraphRuleOrder() }
                                            refreshReadBookIfNeeded()
                                            load()
                                        }
                                    })
                                )
                            },
                        )
                    }
                }
            }
        }
    }

    /**
     * Replaces the list on the main thread once loadRules returns.
     */
    fun load() {
        lifecycleScope.launch {
            adapter.items = withContext(Dispatchers.IO) { loadRules() }
        }
    }

    /** The open reader lays its chapter out again when a rule of its book changed. */
    fun refreshReadBookIfNeeded() {
        // Reloads the reader only when the book it has open is the book these switches belong to.
        if (bookUrl != null && ReadBook.book?.bookUrl == bookUrl) ReadBook.loadContent()
    }

    /**
     * The database is written first; the in-memory switch state and the reader refresh follow only
     * after the write returns.
     */
    private fun toggle(enable: Boolean, url: String, rule: ParagraphRule) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { toggleParagraphRule(enable, url, rule) }
            enabledIds = if (enable) enabledIds + rule.id else enabledIds - rule.id
            refreshReadBookIfNeeded()
        }
    }

    /**
     * The dialog starts from the rule's stored variables as raw JSON; confirming passes the edited
     * text to saveVars for this rule's id.
     */
    private fun editVars(rule: ParagraphRule) {
        showComposeTextInputDialog(getString(R.string.paragraph_rule_vars), defaultValue = rawVarsJson(rule)) {
            lifecycleScope.launch { saveVars(it, rule.id) }
        }
    }

    /** Runs the rule once over the book's current chapter and shows its log and output. */
    private fun debug(url: String, rule: ParagraphRule) {
        // Returns null, which shows a wrong_format toast, when the book or its current chapter is
        // not found. An uncached chapter gives empty content, and the rule still runs on it.
        lifecycleScope.launch {
            val text = withContext(Dispatchers.IO) {
                val book = appDb.bookDao.getBook(url) ?: return@withContext null
                val chapter = appDb.bookChapterDao.getChapter(url, book.durChapterIndex)
                    ?: return@withContext null
                val content = BookHelp.getContent(book, chapter)?.let {
                    // The cached text goes through ContentProcessor first, so the rule sees the
                    // same lines the reader shows, joined by newlines.
                    ContentProcessor.getContent(book, it).joinToString("\n")
                }.orEmpty()
                val (logs, output) = ParagraphRuleProcessor.debug(rule, book, chapter, content)
                (logs + listOfNotNull(output)).joinToString("\n")
            } ?: return@launch toastOnUi(R.string.wrong_format)
            // A read-only dialog with an empty confirm callback; it only displays the log lines
            // followed by the output, if there is one.
            showComposeTextInputDialog(getString(R.string.paragraph_rule_debug), defaultValue = text, readOnly = true) {}
        }
    }

    /**
     * The URL is trimmed before fetching. Fetch and parse errors show their message, or
     * wrong_format when the message is null. An empty result also shows wrong_format.
     */
    private fun importFromUrl() {
        showComposeTextInputDialog(getString(R.string.import_on_line), hint = getString(R.string.import_url_hint)) { url ->
            lifecycleScope.launch {
                runCatching {
                    parseImportedRules(fetchRuleText(url.trim()))
                }.onSuccess { rules ->
                    if (rules.isEmpty()) return@onSuccess toastOnUi(R.string.wrong_format)
                    withContext(Dispatchers.IO) { insertRules(rules) }
                    load()
                    toastOnUi(R.string.success)
                }.onFailure {
                    toastOnUi(it.localizedMessage ?: getString(R.string.wrong_format))
                }
            }
        }
    }

    /** A JSON rule or array of rules; ones without a name or script are left out. */
    fun parseImportedRules(text: String): List<ParagraphRule> {
        // Text starting with [ is read as an array and text starting with { as a single rule;
        // anything else gives an empty list.
        val json = text.trim()
        val rules: List<ParagraphRule?> = when {
            json.startsWith("[") -> GSON.fromJson(json, object : TypeToken<List<ParagraphRule?>>() {}.type)
            json.startsWith("{") -> listOf(GSON.fromJson(json, ParagraphRule::class.java))
            else -> emptyList()
        }
        // Gson can leave fields that Kotlin declares non-null as null, so the null checks are
        // needed despite the warning. Null array elements are dropped as well.
        @Suppress("SENSELESS_COMPARISON")
        return rules.filterNotNull().filter { it.name != null && it.script != null && it.name.isNotBlank() && it.script.isNotBlank() }
    }

    /** New ids, placed after the rules there are. */
    fun insertImportedRules(rules: List<ParagraphRule>) {
        // The first order is the highest existing order plus 1, or 0 when the table is empty. For
        // example, with a highest order of 4, three imported rules get 5, 6 and 7.
        var order = (appDb.paragraphRuleDao.all().maxOfOrNull { it.order } ?: -1) + 1
        val now = System.currentTimeMillis()
        // Each rule is copied with id 0 and the same updateTime, and all are inserted in one call.
        appDb.paragraphRuleDao.insert(*rules.map { it.copy(id = 0, order = order++, updateTime = now) }.toTypedArray())
    }
}
