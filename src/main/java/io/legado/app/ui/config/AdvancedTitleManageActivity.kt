package io.legado.app.ui.config

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.help.config.AdvancedTitleConfig
import io.legado.app.help.config.AdvancedTitlePackageManager
import io.legado.app.ui.widget.compose.AppManagementLazyColumn
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppPackageManageItemCard
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.ui.file.HandleFileContract
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The reader's animated chapter-title templates (Lottie JSON): apply, edit (JSON, split rule),
 * rename, export and delete; import of a file or a URL (at most 8 MiB).
 */
class AdvancedTitleManageActivity : AppCompatActivity() {

    private val entriesState = mutableStateOf(emptyList<AdvancedTitlePackageManager.Entry>())
    private val activeIdState = mutableStateOf<String?>(null)
    private val importFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { lifecycleScope.launch { importUri(it) } }
    }
    val exportJson = registerForActivityResult(HandleFileContract()) {
        if (it.uri != null) toastOnUi(R.string.theme_zip_exported)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.advanced_title_manage)
        setContent { LegadoComposeTheme { Screen() } }
        loadEntries()
    }

    @Composable
    private fun Screen() {
        val palette = rememberAppManagementPalette()
        AppManagementLazyColumn(palette, Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 12.dp)) {
            item(key = "header") {
                AppManagementListRow(
                    title = getString(R.string.advanced_title_manage),
                    palette = palette,
                    subtitle = getString(R.string.advanced_title_manage_summary),
                    onClick = showAddMenuReference()
                )
            }
            entriesState.value.forEach { entry ->
                item(key = entry.id) {
                    AppPackageManageItemCard(
                        name = entry.name,
                        info = splitRuleLabel(entry.splitRule),
                        isActive = entry.id == activeIdState.value,
                        showActiveStyle = true,
                        actionLabel = getString(R.string.bubble_apply),
                        editLabel = getString(R.string.appearance_edit),
                        actions = entryActionsReference()(entry),
                        palette = palette,
                        onClick = { applyEntryReference()(entry) },
                        onEdit = { editEntryReference()(entry) }
                    )
                }
            }
        }
    }

    private fun splitRuleLabel(rule: AdvancedTitleConfig.SplitRule) =
        resources.getStringArray(R.array.advanced_title_split_rules)[rule.ordinal]

    fun loadEntries() {
        entriesState.value = AdvancedTitlePackageManager.entries()
        activeIdState.value = AdvancedTitlePackageManager.activeId()
    }

    fun notifyReader() {
        LiveEventBus.get<ArrayList<Int>>("upConfig").post(arrayListOf(2))
    }

    fun applyEntry(entry: AdvancedTitlePackageManager.Entry) {
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { AdvancedTitlePackageManager.apply(entry) } }
                .onSuccess {
                    activeIdState.value = entry.id
                    notifyReader()
                    toastOnUi(R.string.success)
                }.onFailure { toastOnUi(it.localizedMessage) }
        }
    }

    fun editEntry(entry: AdvancedTitlePackageManager.Entry) {
        showComposeTextInputDialog(title = entry.name, defaultValue = readTemplateForExport(entry)) { json ->
            lifecycleScope.launch { saveEditedEntry(json, entry.name, entry, entry.splitRule, entry.heightFactor) }
        }
    }

    fun entryActions(entry: AdvancedTitlePackageManager.Entry): List<AppManagementMenuAction> = listOf(
        AppManagementMenuAction(getString(R.string.advanced_title_split_rule)) {
            showComposeChoiceListDialog(
                getString(R.string.advanced_title_split_rule),
                resources.getStringArray(R.array.advanced_title_split_rules).toList(),
                entry.splitRule.ordinal
            ) { index ->
                lifecycleScope.launch {
                    saveEditedEntry(readTemplateForExport(entry), entry.name, entry,
                        AdvancedTitleConfig.SplitRule.entries[index], entry.heightFactor)
                }
            }
        },
        AppManagementMenuAction(getString(R.string.advanced_rename)) {
            showComposeTextInputDialog(title = getString(R.string.advanced_rename), defaultValue = entry.name) { name ->
                lifecycleScope.launch {
                    saveEditedEntry(readTemplateForExport(entry), name, entry, entry.splitRule, entry.heightFactor)
                }
            }
        },
        AppManagementMenuAction(getString(R.string.export)) {
            lifecycleScope.launch { exportEntry(entry) }
        },
        AppManagementMenuAction(getString(R.string.delete)) {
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
                importFile.launch(arrayOf("application/json", "text/*"))
            } else {
                showComposeTextInputDialog(title = getString(R.string.import_on_line), hint = "https://") { url ->
                    lifecycleScope.launch { importNetwork(url.trim()) }
                }
            }
        }
    }
}
