/*
 * Shows the bubble packages as a Compose list whose rows are drawn from the state holders on this
 * activity. Loading, applying, editing, downloading, deleting and importing run in lifecycleScope.
 * Most of them go through runAction with two refresh flags to a coroutine object that is handed
 * this activity. WebDavTaskQueue is collected for the activity's lifetime. Uploads are queued
 * there under the key "bubble:<dirName>" rather than run directly. The force-software switch
 * writes a preference, updates its state, clears ImageProvider and posts on the "upConfig" event.
 */
package io.legado.app.ui.config

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.config.BubblePackageManager
import io.legado.app.model.ImageProvider
import io.legado.app.ui.book.cache.WebDavTaskQueue
import io.legado.app.ui.book.cache.WebDavTaskType
import io.legado.app.ui.widget.compose.AppManagementLazyColumn
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppPackageManageItemCard
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import androidx.preference.PreferenceManager
import io.legado.app.utils.putPrefBoolean
import kotlinx.coroutines.launch

/** Uploads the bubble zip to the direct-link host and gives its link. */
internal suspend fun createDirectLink(entry: BubblePackageManager.Entry): String = ShareZipDirectLinkCoroutine(entry)()

/**
 * The reader's bubble packages: the built-in, local and cloud ones with apply, edit (name),
 * share as a file, a link or a share code, delete, download and upload; import of a zip from a URL; and the
 * "force software bubble" switch.
 */
class BubbleManageActivity : AppCompatActivity() {

    // The id is computed again on each read and is empty when no container is enabled.
    val cloudContainerId: String
        get() = AppCloudStorage.listContainers().firstOrNull { it.enabled }?.id.orEmpty()
    // loadPackages raises this number before each load, so each load gets a larger number than
    // every earlier one.
    var loadVersion = 0
    val entriesState: MutableState<List<BubblePackageManager.Entry>> = mutableStateOf(emptyList())
    val activeDirNameState: MutableState<String> = mutableStateOf("")
    val summaryState: MutableState<String> = mutableStateOf("")
    val handledWebDavTasks = mutableSetOf<String>()
    private val forceSoftwareState = mutableStateOf(false)
    // Registered as a field initializer, before onCreate runs.
    val exportPackage = registerPackageExport()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.bubble_manage)
        // The switch starts from the stored value under KEY_FORCE_SOFTWARE, which is false when
        // unset.
        forceSoftwareState.value = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_FORCE_SOFTWARE, false)
        setContent { LegadoComposeTheme { Screen() } }
        // A new collector object is built for each emitted task list. Collection stops with
        // lifecycleScope when the activity is destroyed.
        lifecycleScope.launch { WebDavTaskQueue.tasks.collect { ObserveWebDavTasksCollector(this@BubbleManageActivity)(it) } }
        // The list shows empty until this first load fills entriesState.
        loadPackages()
    }

    @androidx.compose.runtime.Composable
    private fun Screen() {
        val palette = rememberAppManagementPalette()
        AppManagementLazyColumn(palette, Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 12.dp)) {
            // The fixed header row holds the force-software switch and, in its menu, the import
            // from a URL.
            item(key = "header") {
                AppManagementListRow(
                    title = getString(R.string.bubble_force_software),
                    palette = palette,
                    subtitle = summaryState.value,
                    switchChecked = forceSoftwareState.value,
                    onSwitchCheckedChange = SetForceSoftwareBubbleFunction(this@BubbleManageActivity),
                    moreActions = listOf(AppManagementMenuAction(getString(R.string.import_on_line)) {
                        ShowAddActionsFunction(this@BubbleManageActivity)()
                    })
                )
            }
            entriesState.value.forEach { entry ->
                item(key = entry.source.name + entry.dirName) {
                    AppPackageManageItemCard(
                        name = entry.config.name,
                        info = getString(R.string.bubble_source_info, entry.source.name),
                        isActive = entry.dirName == activeDirNameState.value,
                        showActiveStyle = true,
                        actionLabel = getString(R.string.bubble_apply),
                        editLabel = getString(R.string.appearance_edit),
                        actions = BubbleActionsFunction(this@BubbleManageActivity)(entry),
                        palette = palette,
                        onClick = { ApplyEntryFunction(this@BubbleManageActivity)(entry) },
                        onEdit = { editEntry(entry) }
                    )
                }
            }
        }
    }

    fun loadPackages() {
        // The first call gives version 1, the next gives 2, and so on. The number is read before
        // the coroutine starts.
        val version = ++loadVersion
        lifecycleScope.launch { LoadPackagesCoroutine(cloudContainerId, version, this@BubbleManageActivity)() }
    }

    // Applying and deleting local copies pass refreshReading = true. Editing, downloading, remote
    // deletion and import pass false. Every caller shown passes refreshPackages = true.
    private fun runAction(refreshReading: Boolean, refreshPackages: Boolean, block: suspend () -> Unit) {
        lifecycleScope.launch { RunActionCoroutine(this@BubbleManageActivity, refreshReading, refreshPackages, block)() }
    }

    fun applyEntry(entry: BubblePackageManager.Entry) =
        runAction(refreshReading = true, refreshPackages = true) { ApplyEntryTask(entry, this)() }

    private fun editEntry(entry: BubblePackageManager.Entry) {
        showComposeTextInputDialog(title = getString(R.string.appearance_edit), defaultValue = entry.config.name) { name ->
            runAction(refreshReading = false, refreshPackages = true) {
                // The trimmed name replaces only the config's name, and the original entry is
                // passed along.
                BubbleEditAction(entry.config.copy(name = name.trim()), entry)()
            }
        }
    }

    // Traced by source: BUILTIN is local but builtin and not remote, so it gets no actions. REMOTE
    // gets only download and remote delete. BOTH gets the local set, the remote pair and delete
    // both. Any other source gets the local set only.
    fun bubbleActions(entry: BubblePackageManager.Entry): List<AppManagementMenuAction> {
        val local = entry.source != BubblePackageManager.Source.REMOTE
        val remote = entry.source == BubblePackageManager.Source.REMOTE || entry.source == BubblePackageManager.Source.BOTH
        val builtin = entry.source == BubblePackageManager.Source.BUILTIN
        val actions = arrayListOf<AppManagementMenuAction>()
        if (local && !builtin) {
            actions += AppManagementMenuAction(getString(R.string.export)) {
                lifecycleScope.launch { ExportZipTask(entry, this@BubbleManageActivity)() }
            }
            actions += AppManagementMenuAction(getString(R.string.bubble_share_file)) {
                lifecycleScope.launch { ShareZipFileAction(entry, this@BubbleManageActivity)() }
            }
            actions += AppManagementMenuAction(getString(R.string.bubble_share_link)) {
                lifecycleScope.launch { ShareZipDirectLinkAction(entry, this@BubbleManageActivity)() }
            }
            actions += AppManagementMenuAction(getString(R.string.shibboleth)) {
                // Same upload as the link action, with asCode = true.
                lifecycleScope.launch { ShareZipDirectLinkAction(entry, this@BubbleManageActivity, asCode = true)() }
            }
            actions += AppManagementMenuAction(getString(R.string.bubble_upload)) {
                // The container id is captured at the click, so the queued upload targets the
                // account enabled at that moment.
                val containerId = cloudContainerId
                WebDavTaskQueue.enqueue("bubble:${entry.dirName}", WebDavTaskType.BUBBLE_PACKAGE_UPLOAD) {
                    BubblePackageManager.upload(entry, containerId, "bubble")
                }
            }
            actions += AppManagementMenuAction(getString(R.string.bubble_delete_local)) {
                runAction(refreshReading = true, refreshPackages = true) { DeleteLocalTask(entry)() }
            }
        }
        if (remote) {
            actions += AppManagementMenuAction(getString(R.string.bubble_download)) {
                runAction(refreshReading = false, refreshPackages = true) { BubbleDownloadTask(entry, this)() }
            }
            actions += AppManagementMenuAction(getString(R.string.bubble_delete_remote)) {
                runAction(refreshReading = false, refreshPackages = true) { DeleteRemoteTask(entry, this)() }
            }
        }
        // Only BOTH entries satisfy both flags.
        if (local && remote) {
            actions += AppManagementMenuAction(getString(R.string.bubble_delete_both)) {
                runAction(refreshReading = true, refreshPackages = true) { DeleteLocalAndRemoteTask(entry, this)() }
            }
        }
        return actions
    }

    /** Import of a bubble zip from a URL. */
    fun showAddActions() {
        showComposeTextInputDialog(title = getString(R.string.import_on_line), hint = "https://") { url ->
            runAction(refreshReading = false, refreshPackages = true) {
                // The URL is trimmed, and the task's result is handed to importZip inside
                // runAction, so a failure in either goes through the same handling.
                BubblePackageManager.importZip(ImportNetZipTask(this, url.trim())())
            }
        }
    }

    fun setForceSoftwareBubble(value: Boolean) {
        // The preference is written first and the switch state updated next. Then the reader is
        // told.
        putPrefBoolean(KEY_FORCE_SOFTWARE, value)
        forceSoftwareState.value = value
        notifyBubbleChanged()
    }

    /** The reader drops its bubble images and lays the page out again. */
    fun notifyBubbleChanged() {
        // The image cache is cleared before the event is posted, so whatever reacts to the event
        // cannot reuse images cached before the change.
        ImageProvider.clear()
        LiveEventBus.get<ArrayList<Int>>("upConfig").post(arrayListOf(5))
    }

    companion object {
        /**
         * A public constant, so any other code can read the same preference key.
         */
        const val KEY_FORCE_SOFTWARE = "forceSoftwareBubble"
    }
}
