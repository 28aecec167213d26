/*
 * Shows the tip templates in the shared template list and keeps two Compose states, the entries
 * and the active id, which loadEntries fills from the manager. Storage work runs on the IO
 * dispatcher, either through launchIo or inside the handlers. Success handlers run back on the
 * activity's scope to update state, post the reader refresh and toast, and failures are toasted.
 * Adding and editing end in loadEntries so the list matches storage, while applying only moves the
 * active id.
 */
package io.legado.app.ui.config

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.help.config.AdvancedTipPackageManager
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppTemplateManageList
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.externalCache
import io.legado.app.utils.share
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The reader's tip templates: the built-in one and the saved ones, with apply, edit (JSON),
 * rename, export and delete; new ones from the built-in one, a file or a URL (at most 8 MiB).
 */
class AdvancedTipManageActivity : AppCompatActivity() {

    val manager = AdvancedTipPackageManager()
    /**
     * Null until the first loadEntries finishes; the list marks the entry whose id matches it.
     */
    val activeIdState: MutableState<String?> = mutableStateOf(null)
    /**
     * Empty until the first load completes, so the screen first draws an empty list.
     */
    private val entriesState = mutableStateOf(emptyList<AdvancedTipPackageManager.Entry>())
    /**
     * Created with the activity so the add menu can launch the picker later; the picked uri goes
     * to importUri.
     */
    private val importFile = registerImport { importUri(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.advanced_tip_manage)
        setContent { LegadoComposeTheme { Screen() } }
        // Called after setContent, so the screen appears at once and fills in when the load
        // completes.
        loadEntries()
    }

    /**
     * Tip entries pass an empty string where the title template screen passes a split-rule label,
     * so they carry no label.
     */
    @Composable
    private fun Screen() = AppTemplateManageList(
        getString(R.string.advanced_tip_manage), getString(R.string.advanced_tip_manage_summary), ::showAddMenu,
        entriesState.value, { it.id }, { it.name }, { "" }, activeIdState.value, ::entryActions, ::applyEntry, ::editEntry
    )

    fun loadEntries() {
        lifecycleScope.launch {
            // The entry list is read off the main thread; the active id is read afterwards, back
            // on the activity's scope.
            entriesState.value = withContext(Dispatchers.IO) { manager.entries() }
            activeIdState.value = manager.activeId()
        }
    }

    /** The reader lays its page out again with the applied template. */
    fun notifyReader() {
        // Posts the same payload, a list holding 2 on the upConfig key, as the title template
        // screen does.
        LiveEventBus.get<ArrayList<Int>>("upConfig").post(arrayListOf(2))
    }

    /**
     * Runs block on the IO dispatcher and onSuccess back on the activity's scope. Any exception
     * from block is caught and its message toasted instead, so onSuccess runs only after block has
     * completed.
     */
    private fun launchIo(block: suspend () -> Unit, onSuccess: () -> Unit) {
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { block() } }
                .onSuccess { onSuccess() }
                .onFailure { toastOnUi(it.localizedMessage) }
        }
    }

    fun applyEntry(entry: AdvancedTipPackageManager.Entry) {
        launchIo({ manager.apply(entry) }) {
            // The active id moves only after apply has succeeded, so a failed apply leaves the
            // previous mark in place.
            activeIdState.value = entry.id
            notifyReader()
            toastOnUi(R.string.success)
        }
    }

    private fun editEntry(entry: AdvancedTipPackageManager.Entry) {
        lifecycleScope.launch {
            // The JSON to edit is prepared off the main thread before the dialog opens with it as
            // the default text.
            val json = withContext(Dispatchers.IO) { editJsonEntry(entry) }
            showComposeTextInputDialog(title = entry.name, defaultValue = json) { text ->
                launchIo({ SaveEditedJsonUpdate(this@AdvancedTipManageActivity, text, entry)() }) {
                    notifyReader()
                    toastOnUi(R.string.success)
                    // Reloads after a save so the list shows the entry as it is now stored.
                    loadEntries()
                }
            }
        }
    }

    fun entryActions(entry: AdvancedTipPackageManager.Entry): List<AppManagementMenuAction> {
        val actions = arrayListOf(AppManagementMenuAction(getString(R.string.export)) {
            lifecycleScope.launch {
                runCatching {
                    val json = withContext(Dispatchers.IO) { exportEntry(entry) }
                    // Characters not allowed in file names are replaced with underscores: a name
                    // such as A/B:C becomes A_B_C.json in the external cache, and that file is
                    // then shared as JSON.
                    externalCache.resolve(entry.name.replace(Regex("[\\\\/:*?\"<>|]"), "_") + ".json")
                        .apply { writeText(json) }
                }.onSuccess { share(it, "application/json") }.onFailure { toastOnUi(it.localizedMessage) }
            }
        })
        // The built-in template offers only export; rename and delete are added for saved
        // templates alone.
        if (entry.id != AdvancedTipPackageManager.BUILTIN_ID) {
            actions += renameMenuAction(entry.name) { RenameEntryLauncher(this, entry, it)() }
            actions += AppManagementMenuAction(getString(R.string.delete)) {
                lifecycleScope.launch { confirmDelete(entry) }
            }
        }
        return actions
    }

    fun showAddMenu() {
        showComposeChoiceListDialog(
            getString(R.string.advanced_add),
            listOf(getString(R.string.advanced_add_builtin), getString(R.string.import_local), getString(R.string.import_on_line))
        ) { index ->
            when (index) {
                // Choices map by index: 0 copies the built-in template, 1 opens the picker for
                // JSON or text files, and anything else asks for a URL, which is trimmed before
                // importNetwork.
                0 -> launchIo({ addFromBuiltinEntry() }) { toastOnUi(R.string.success); loadEntries() }
                1 -> importFile.launch(arrayOf("application/json", "text/*"))
                else -> showComposeTextInputDialog(title = getString(R.string.import_on_line), hint = "https://") { url ->
                    lifecycleScope.launch { importNetwork(url.trim()) }
                }
            }
        }
    }
}
