/*
 * Manages RSS sources on a Compose screen fed by the DAO's flow of all sources, with edits made in
 * a plain View dialog. Three pieces of Compose state (select mode, reorder mode and the set of
 * selected URLs) drive the header buttons and RssSourceScreen. Every change to the table goes
 * through write, which runs the DAO call on IO without waiting, and the screen redraws from the
 * flow's next emission. Sources are identified by URL throughout: selection, deletion and the
 * editor's handling of a changed URL all key on it.
 */
package io.legado.app.ui.rss.source.manage

import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.RssSource
import io.legado.app.ui.main.rss.RssFragment
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The RSS sources: add or edit one, switch it on or off, its menu puts it on top or deletes it;
 * the select mode deletes the chosen ones, the sort mode orders them by drag.
 */
class RssSourceActivity : AppCompatActivity() {

    /**
     * Compose state, so flipping it recomposes both the header and the list.
     */
    private var selectMode by mutableStateOf(false)
    private var reorder by mutableStateOf(false)
    /**
     * Holds URLs rather than objects, so a selection still matches after the flow emits fresh
     * copies of the same sources.
     */
    private var selected by mutableStateOf(emptySet<String>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once, outside setContent, so recomposition keeps collecting the same flow
        // instead of asking for a new one.
        val flow = appDb.rssSourceDao.flowAll()
        setContentView(ComposeView(this).apply { setContent {
            LegadoComposeTheme {
                val palette = rememberAppManagementPalette()
                val sources by flow.collectAsState(emptyList())
                Column(Modifier.fillMaxSize()) {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(getString(R.string.rss_source_manage), Modifier.weight(1f), color = palette.settings.primaryText, fontSize = 16.sp)
                        // In select mode the add button gives way to delete, which receives the
                        // current list so the selected URLs can be mapped back to sources.
                        if (selectMode) TextButton(onClick = { deleteSelected(sources) }) { Text(getString(R.string.rss_delete_selected)) }
                        else TextButton(onClick = { edit(null) }) { Text(getString(R.string.add)) }
                        // Sort and select mode are toggled independently, and nothing stops both
                        // from being on at once.
                        TextButton(onClick = { reorder = !reorder }) { Text(getString(if (reorder) R.string.rss_done else R.string.sort)) }
                        // Entering or leaving select mode clears the selection, so old URLs never
                        // carry over into the next round.
                        TextButton(onClick = { selectMode = !selectMode; selected = emptySet() }) {
                            Text(getString(if (selectMode) R.string.rss_done else R.string.rss_select))
                        }
                    }
                    // onReorder receives the list in its new order and rewrites customOrder as 0
                    // to n-1; for example, dragging the third of three sources to the top stores
                    // it as 0 and the others as 1 and 2.
                    RssSourceScreen(
                        sources = sources,
                        selectedUrls = selected,
                        isSelectMode = selectMode,
                        reorderEnabled = reorder,
                        onReorder = { list -> write { update(*list.mapIndexed { i, s -> s.copy(customOrder = i) }.toTypedArray()) } },
                        onToggleSelect = { s -> selected = if (s.sourceUrl in selected) selected - s.sourceUrl else selected + s.sourceUrl },
                        onToggleEnabled = { s, on -> write { update(s.copy(enabled = on)) } },
                        onEdit = { edit(it) },
                        sourceMenuActions = { s ->
                            listOf(
                                AppManagementMenuAction(getString(R.string.rss_to_top)) {
                                    // Moves the source one below the smallest order in the list
                                    // captured at this composition; for example, orders 0, 1 and 2
                                    // give it -1, and an empty list gives -1.
                                    write { update(s.copy(customOrder = (sources.minOfOrNull { it.customOrder } ?: 0) - 1)) }
                                },
                                AppManagementMenuAction(getString(R.string.delete)) { write { delete(s) } },
                            )
                        },
                    )
                }
            }
        } })
    }

    /**
     * Runs the block against the source DAO on IO in the activity's scope; callers don't wait and
     * see the result only through the flow.
     */
    private fun write(block: io.legado.app.data.dao.RssSourceDao.() -> Unit) {
        lifecycleScope.launch(Dispatchers.IO) { appDb.rssSourceDao.block() }
    }

    private fun deleteSelected(sources: List<RssSource>) {
        // Selected URLs that are no longer in the list are skipped.
        val chosen = sources.filter { it.sourceUrl in selected }
        write { delete(*chosen.toTypedArray()) }
        // Mode and selection are reset at once, before the launched delete has run.
        selected = emptySet()
        selectMode = false
    }

    /**
     * The editor of [source] (a new one when null): name, URL, group, whether it is a web page,
     * and the rules that read its article list (none: the page is a feed).
     */
    private fun edit(source: RssSource?) {
        // Each field is an EditText with the given hint, filled with the value or left empty.
        fun field(hint: Int, value: String?) = EditText(this).apply { setHint(hint); setText(value.orEmpty()) }
        val name = field(R.string.rss_source_name, source?.sourceName)
        val url = field(R.string.rss_source_url, source?.sourceUrl)
        val group = field(R.string.rss_source_group, source?.sourceGroup)
        // The order of this list fixes the indices that rule() reads: 0 articles, 1 title, 2 link,
        // 3 date, 4 description, 5 image.
        val rules = listOf(
            R.string.rss_rule_articles to source?.ruleArticles, R.string.rss_rule_title to source?.ruleTitle,
            R.string.rss_rule_link to source?.ruleLink, R.string.rss_rule_pub_date to source?.rulePubDate,
            R.string.rss_rule_description to source?.ruleDescription, R.string.rss_rule_image to source?.ruleImage,
        ).map { (hint, value) -> field(hint, value) }
        // A blank field becomes null, so clearing the list rule makes RssArticles.load read the
        // page as a feed again.
        fun rule(index: Int) = rules[index].text.toString().trim().ifEmpty { null }
        // The web type is the only type the editor sets; unchecking the box writes type 0.
        val web = CheckBox(this).apply { setText(R.string.rss_source_web); isChecked = source?.type == RssFragment.TYPE_WEB }
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // The padding values are raw pixels, not dp.
            setPadding(48, 16, 48, 0)
            (listOf(name, url, group, web) + rules).forEach { addView(it) }
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.rss_source_edit)
            .setView(ScrollView(this).apply { addView(form) })
            .setPositiveButton(R.string.ok) { _, _ ->
                val newUrl = url.text.toString().trim()
                // An empty URL only shows a toast and saves nothing, because the URL is the
                // source's key.
                if (newUrl.isEmpty()) return@setPositiveButton toastOnUi(R.string.rss_url_required)
                write {
                    // A new source takes maxOrder() + 1 so it sorts after all others; an edited
                    // one starts from its own copy, so it keeps its order and every field the form
                    // doesn't show. A blank name falls back to the URL.
                    val edited = (source ?: RssSource(customOrder = maxOrder() + 1)).copy(
                        sourceUrl = newUrl,
                        sourceName = name.text.toString().trim().ifEmpty { newUrl },
                        sourceGroup = group.text.toString().trim().ifEmpty { null },
                        type = if (web.isChecked) RssFragment.TYPE_WEB else 0,
                        ruleArticles = rule(0), ruleTitle = rule(1), ruleLink = rule(2),
                        rulePubDate = rule(3), ruleDescription = rule(4), ruleImage = rule(5),
                    )
                    // A changed URL means a different key, so the row under the old URL is deleted
                    // before the edited source is inserted.
                    if (source != null && source.sourceUrl != newUrl) delete(source)
                    insert(edited)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
