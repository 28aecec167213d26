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
import io.legado.app.R
import io.legado.app.help.config.ShareNoteTemplateManager
import io.legado.app.ui.widget.compose.AppManagementLazyColumn
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppPackageManageItemCard
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.ui.file.HandleFileContract
import io.legado.app.utils.normalizeFileName
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.launch

/**
 * The share-note image templates: built-in and local ones with apply, edit (HTML), copy of a
 * built-in one, export as zip and delete; import of a zip or an HTML file; the share style.
 */
class ShareNoteTemplateManageActivity : AppCompatActivity() {

    var editingEntry: ShareNoteTemplateManager.Entry? = null
    private val entriesState = mutableStateOf(emptyList<ShareNoteTemplateManager.Entry>())
    private val activeIdState = mutableStateOf("")
    private val styleState = mutableStateOf(ShareNoteTemplateManager.shareStyle)
    private val importFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { lifecycleScope.launch { TemplateImportTask(it, this@ShareNoteTemplateManageActivity).run() } }
    }
    val exportTemplate = registerForActivityResult(HandleFileContract()) {
        if (it.uri != null) toastOnUi(R.string.theme_zip_exported)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.share_note_template_manage)
        setContent { LegadoComposeTheme { Screen() } }
        loadTemplates()
    }

    private fun styleLabel(style: ShareNoteTemplateManager.ShareStyle) =
        resources.getStringArray(R.array.share_note_styles)[style.ordinal]

    @Composable
    private fun Screen() {
        val palette = rememberAppManagementPalette()
        AppManagementLazyColumn(palette, Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 12.dp)) {
            item(key = "header") {
                AppManagementListRow(
                    title = getString(R.string.share_note_template_manage),
                    palette = palette,
                    subtitle = getString(R.string.share_note_style, styleLabel(styleState.value)),
                    onClick = { showAddActions() },
                    moreActions = ShareNoteTemplateManager.ShareStyle.entries.map { style ->
                        AppManagementMenuAction(styleLabel(style), bold = style == styleState.value) { updateShareStyle(style) }
                    }
                )
            }
            entriesState.value.forEach { entry ->
                item(key = entry.meta.id) {
                    AppPackageManageItemCard(
                        name = entry.meta.name,
                        info = if (entry.isBuiltin) getString(R.string.share_note_builtin) else "",
                        isActive = entry.meta.id == activeIdState.value,
                        showActiveStyle = true,
                        actionLabel = getString(R.string.bubble_apply),
                        editLabel = getString(R.string.appearance_edit),
                        actions = templateActions(entry),
                        palette = palette,
                        onClick = { applyTemplate(entry) },
                        onEdit = { editTemplate(entry) }
                    )
                }
            }
        }
    }

    fun loadTemplates() {
        lifecycleScope.launch {
            entriesState.value = ShareNoteTemplateManager.loadEntries()
            activeIdState.value = ShareNoteTemplateManager.activeId()
        }
    }

    fun applyTemplate(entry: ShareNoteTemplateManager.Entry) {
        ShareNoteTemplateManager.apply(entry)
        activeIdState.value = entry.meta.id
        toastOnUi(R.string.success)
    }

    /** A built-in template is copied first; the HTML of a local one opens in the editor. */
    fun editTemplate(entry: ShareNoteTemplateManager.Entry) {
        if (entry.isBuiltin) {
            lifecycleScope.launch { copyTemplateAndLoad(entry, true) }
            return
        }
        editingEntry = entry
        showComposeTextInputDialog(title = entry.meta.name, defaultValue = ShareNoteTemplateManager.readHtml(entry)) { text ->
            lifecycleScope.launch { editTemplateAndSave(text) }
        }
    }

    /** A file name from a template name: characters a file name can't hold become "_". */
    fun safeFileName(name: String) = name.normalizeFileName().ifBlank { "shareNoteTemplate" }

    fun templateActions(entry: ShareNoteTemplateManager.Entry): List<AppManagementMenuAction> {
        val actions = arrayListOf(
            AppManagementMenuAction(getString(R.string.share_note_copy)) {
                lifecycleScope.launch { copyTemplateAndLoad(entry, false) }
            },
            AppManagementMenuAction(getString(R.string.export)) {
                lifecycleScope.launch { exportZipAndShare(entry) }
            },
        )
        if (!entry.isBuiltin) {
            actions += AppManagementMenuAction(getString(R.string.delete)) {
                ShareNoteTemplateManager.delete(entry)
                loadTemplates()
            }
        }
        return actions
    }

    fun showAddActions() {
        showComposeChoiceListDialog(
            getString(R.string.advanced_add),
            listOf(getString(R.string.share_note_new), getString(R.string.import_local))
        ) { index ->
            if (index == 0) {
                lifecycleScope.launch { copyTemplateAndLoad(entriesState.value.first(), true) }
            } else {
                importFile.launch(arrayOf("application/zip", "text/html", "*/*"))
            }
        }
    }

    fun updateShareStyle(style: ShareNoteTemplateManager.ShareStyle) {
        ShareNoteTemplateManager.shareStyle = style
        styleState.value = style
    }
}
