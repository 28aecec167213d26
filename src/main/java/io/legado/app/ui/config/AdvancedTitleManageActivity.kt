/*
 * Shows the animated title templates in the shared template list, with each entry's split rule as
 * its label. The entries and the active id are kept in Compose state that loadEntries refreshes
 * from the package manager object. Applying runs on the IO dispatcher. Editing the JSON, changing
 * the split rule and renaming all go through saveEditedEntry, carrying over the entry's other
 * fields. Deleting removes the entry, posts the reader refresh and reloads at once.
 */
package io.legado.app.ui.config

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.help.config.AdvancedTitleConfig
import io.legado.app.help.config.AdvancedTitlePackageManager
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppTemplateManageList
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The reader's animated chapter-title templates (Lottie JSON): apply, edit (JSON, split rule),
 * rename, export and delete; import of a file or a URL (at most 8 MiB).
 */
class AdvancedTitleManageActivity : AppCompatActivity() {

    /**
     * Filled by loadEntries and read by Screen on each composition.
     */
    private val entriesState = mutableStateOf(emptyList<AdvancedTitlePackageManager.Entry>())
    private val activeIdState = mutableStateOf<String?>(null)
    /**
     * The picked document's uri is passed to importUri.
     */
    private val importFile = registerImport { importUri(it) }
    val exportJson = registerPackageExport()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.advanced_title_manage)
        setContent { LegadoComposeTheme { Screen() } }
        loadEntries()
    }

    @Composable
    private fun Screen() = AppTemplateManageList(
        getString(R.string.advanced_title_manage), getString(R.string.advanced_title_manage_summary), showAddMenuReference(),
        entriesState.value, { it.id }, { it.name }, { splitRuleLabel(it.splitRule) }, activeIdState.value,
        entryActionsReference(), applyEntryReference(), editEntryReference()
    )

    /**
     * Indexes the string array by the rule's ordinal, so the array must list its labels in the
     * order SplitRule declares its values.
     */
    private fun splitRuleLabel(rule: AdvancedTitleConfig.SplitRule) =
        resources.getStringArray(R.array.advanced_title_split_rules)[rule.ordinal]

    fun loadEntries() {
        // Unlike the tip screen, the entries and the active id are read synchronously on the
        // calling thread.
        entriesState.value = AdvancedTitlePackageManager.entries()
        activeIdState.value = AdvancedTitlePackageManager.activeId()
    }

    fun notifyReader() {
        // The payload is a list holding 2 on the upConfig key, the same one the tip template
        // screen posts.
        LiveEventBus.get<ArrayList<Int>>("upConfig").post(arrayListOf(2))
    }

    fun applyEntry(entry: AdvancedTitlePackageManager.Entry) {
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { AdvancedTitlePackageManager.apply(entry) } }
                .onSuccess {
                    // Set only after apply has finished without error on the IO dispatcher.
                    activeIdState.value = entry.id
                    notifyReader()
                    toastOnUi(R.string.success)
                }.onFailure { toastOnUi(it.localizedMessage) }
        }
    }

    fun editEntry(entry: AdvancedTitlePackageManager.Entry) {
        // The dialog opens with the template text; the saved JSON keeps the entry's name, split
        // rule and height factor.
        showComposeTextInputDialog(title = entry.name, defaultValue = readTemplateForExport(entry)) { json ->
            lifecycleScope.launch { saveEditedEntry(json, entry.name, entry, entry.splitRule, entry.heightFactor) }
        }
    }

    fun entryActions(entry: AdvancedTitlePackageManager.Entry): List<AppManagementMenuAction> = listOf(
        AppManagementMenuAction(getString(R.string.advanced_title_split_rule)) {
            // The current rule is preselected by its ordinal, and the picked index maps back
            // through SplitRule.entries, so the array and the enum must share their order.
            showComposeChoiceListDialog(
                getString(R.string.advanced_title_split_rule),
                resources.getStringArray(R.array.advanced_title_split_rules).toList(),
                entry.splitRule.ordinal
            ) { index ->
                lifecycleScope.launch {
                    // Saves the same template again with only the split rule replaced.
                    saveEditedEntry(readTemplateForExport(entry), entry.name, entry,
                        AdvancedTitleConfig.SplitRule.entries[index], entry.heightFactor)
                }
            }
        },
        renameMenuAction(entry.name) { saveEditedEntry(readTemplateForExport(entry), it, entry, entry.splitRule, entry.heightFactor) },
        AppManagementMenuAction(getString(R.string.export)) {
            lifecycleScope.launch { exportEntry(entry) }
        },
        AppManagementMenuAction(getString(R.string.delete)) {
            // Deletion happens in the click handler itself; the reader is then told and the list
            // reloaded.
            AdvancedTitlePackageManager.delete(entry)
            notifyReader()
            loadEntries()
        },
    )

    fun showAddMenu() {
        showComposeChoiceListDialog(
            getString(R.string.advanced_add),
            listOf(getString(R.string.import_local), getString(R.string.import_on_line))
        ) { index ->
            if (index == 0) {
                // Index 0 opens the picker for JSON or text files; any other index asks for a URL,
                // which is trimmed before importNetwork.
                importFile.launch(arrayOf("application/json", "text/*"))
            } else {
                showComposeTextInputDialog(title = getString(R.string.import_on_line), hint = "https://") { url ->
                    lifecycleScope.launch { importNetwork(url.trim()) }
                }
            }
        }
    }
}
