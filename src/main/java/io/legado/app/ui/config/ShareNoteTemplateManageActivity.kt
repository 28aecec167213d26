/*
 * Lists share-note templates in a Compose screen fed by three mutable states: the entries, the
 * active template id and the share style. Changing a state recomposes the list. loadTemplates
 * fills the first two in a lifecycle coroutine, and apply, delete and style changes write the
 * manager first and then the matching state. Editing a built-in template goes through copying it,
 * while editing a local one stores editingEntry and then opens its HTML in a text dialog. Adding
 * either copies the first listed entry or opens the file picker, whose result goes to
 * TemplateImportTask.
 */
package io.legado.app.ui.config

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.help.config.ShareNoteTemplateManager
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppTemplateManageList
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.normalizeFileName
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.launch

/**
 * The share-note image templates: built-in and local ones with apply, edit (HTML), copy of a
 * built-in one, export as zip and delete; import of a zip or an HTML file; the share style.
 */
class ShareNoteTemplateManageActivity : AppCompatActivity() {

    /**
     * Set just before the HTML dialog opens, because the dialog's save callback passes on only the
     * edited text.
     */
    var editingEntry: ShareNoteTemplateManager.Entry? = null
    private val entriesState = mutableStateOf(emptyList<ShareNoteTemplateManager.Entry>())
    /**
     * Compared with each entry's meta.id to mark the active row; it starts empty, so no row is
     * marked until loadTemplates has run.
     */
    private val activeIdState = mutableStateOf("")
    /**
     * Starts from the manager's stored style; updateShareStyle writes both this state and the
     * manager, so the subtitle and the bold menu item stay in step.
     */
    private val styleState = mutableStateOf(ShareNoteTemplateManager.shareStyle)
    /**
     * Registered as a field while the activity is constructed, so the launcher exists before any
     * menu click; each result goes to a new TemplateImportTask with this activity.
     */
    private val importFile = registerImport { TemplateImportTask(it, this).run() }
    val exportTemplate = registerPackageExport()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.share_note_template_manage)
        setContent { LegadoComposeTheme { Screen() } }
        loadTemplates()
    }

    /**
     * style.ordinal indexes the string array, so the array must list its labels in the same order
     * as the ShareStyle entries.
     */
    private fun styleLabel(style: ShareNoteTemplateManager.ShareStyle) =
        resources.getStringArray(R.array.share_note_styles)[style.ordinal]

    /**
     * The badge lambda gives built-in entries a label and local ones an empty string; the style
     * menu has one action per ShareStyle entry, with the current one bold.
     */
    @Composable
    private fun Screen() = AppTemplateManageList(
        getString(R.string.share_note_template_manage), getString(R.string.share_note_style, styleLabel(styleState.value)),
        ::showAddActions, entriesState.value, { it.meta.id }, { it.meta.name },
        { if (it.isBuiltin) getString(R.string.share_note_builtin) else "" }, activeIdState.value,
        ::templateActions, ::applyTemplate, ::editTemplate,
        ShareNoteTemplateManager.ShareStyle.entries.map { style ->
            AppManagementMenuAction(styleLabel(style), bold = style == styleState.value) { updateShareStyle(style) }
        }
    )

    /**
     * Both states are set inside the coroutine after the manager calls return; earlier launches
     * are not cancelled, so overlapping reloads each write their own results.
     */
    fun loadTemplates() {
        lifecycleScope.launch {
            entriesState.value = ShareNoteTemplateManager.loadEntries()
            activeIdState.value = ShareNoteTemplateManager.activeId()
        }
    }

    /**
     * The active id is set directly instead of reloading the whole list.
     */
    fun applyTemplate(entry: ShareNoteTemplateManager.Entry) {
        ShareNoteTemplateManager.apply(entry)
        activeIdState.value = entry.meta.id
        toastOnUi(R.string.success)
    }

    /** A built-in template is copied first; the HTML of a local one opens in the editor. */
    fun editTemplate(entry: ShareNoteTemplateManager.Entry) {
        // The early return means a built-in template's HTML is never opened for editing; only the
        // copy made from it can be edited.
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

    /**
     * Copy and export are offered for every entry, delete only for local ones.
     */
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
            // The delete runs on the calling thread, before the list reload is launched.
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
                // Creating a new template copies the first entry of the current list, so that list
                // must hold at least one entry when this runs.
                lifecycleScope.launch { copyTemplateAndLoad(entriesState.value.first(), true) }
            } else {
                importFile.launch(arrayOf("application/zip", "text/html", "*/*"))
            }
        }
    }

    /**
     * The stored setting is written before the state, so the recomposed label matches what the
     * manager holds.
     */
    fun updateShareStyle(style: ShareNoteTemplateManager.ShareStyle) {
        ShareNoteTemplateManager.shareStyle = style
        styleState.value = style
    }
}
