/*
 * Manages top-bar packages, keeping the screen state (mode, entry list, summary) in Compose
 * mutable states that the content set in onCreate reads, so changing them redraws the screen.
 * onCreate picks the first enabled container, sets the content, starts collecting the WebDAV task
 * queue and then loads the packages. Each action that changes packages ends by calling
 * loadPackages, which cancels any load still running. Menu actions go through runTask, which
 * toasts failures and reloads afterwards. Uploads are queued on WebDavTaskQueue under a key built
 * from the mode and directory name. The task classes read cloudContainerId and call loadPackages
 * on this activity.
 */
package io.legado.app.ui.config

import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.help.config.AppConfig
import io.legado.app.help.config.TopBarConfig
import io.legado.app.ui.book.cache.WebDavTaskQueue
import io.legado.app.ui.book.cache.WebDavTaskStatus
import io.legado.app.ui.book.cache.WebDavTaskType
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppPackageManageItemCard
import io.legado.app.ui.widget.compose.AppPackageManageScreen
import io.legado.app.ui.widget.compose.AppPackageManageSettingCard
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog
import io.legado.app.ui.widget.compose.showComposeDialog
import io.legado.app.ui.widget.compose.toMiuixPalette
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File

/**
 * The top-bar packages of one mode (day or night): apply, edit and save, import and export a
 * zip, delete, and sync with the chosen cloud container.
 */
class TopBarManageActivity : AppCompatActivity() {

    /**
     * An empty id means no container. In that case enqueueUploadIfNeeded refuses uploads and the
     * menu is built with hasContainer false. Only onCreate and chooseContainer set it.
     */
    var cloudContainerId: String = ""
        private set
    /**
     * This starts from the app's night setting. The day/night switch changes only this state and
     * reloads; it does not write AppConfig.
     */
    private val nightState = mutableStateOf(AppConfig.isNightTheme)
    val isNightMode: Boolean get() = nightState.value
    private val entriesState = mutableStateOf(emptyList<TopBarConfig.Entry>())
    private val summaryState = mutableStateOf("")
    val handledWebDavTasks = hashSetOf<String>()
    /**
     * Kept so that loadPackages can cancel the previous load before starting a new one, so an
     * older load does not keep running alongside the newer one.
     */
    private var loadJob: Job? = null

    val exportPackage = registerPackageExport()
    /**
     * The launcher is registered as a field initializer because result launchers must be
     * registered before the activity starts. A cancelled picker gives null, and then nothing
     * happens.
     */
    private val importZip = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { importPackage(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first enabled container is picked on every creation; when none is enabled, the id
        // stays empty.
        cloudContainerId = enabledS3Containers().firstOrNull()?.id.orEmpty()
        setContent {
            LegadoComposeTheme {
                AppPackageManageScreen(
                    isNightMode = nightState.value,
                    summaryText = summaryState.value.ifEmpty { getString(R.string.top_bar_manage_summary) },
                    centerActionText = getString(R.string.add),
                    onSwitchDayNight = {
                        nightState.value = it
                        loadPackages()
                    },
                    onAdd = addDialogAction(),
                    headerExtra = { palette ->
                        item(key = "container") {
                            // The summary shows the chosen container's name. It shows
                            // cloud_container_none when the id matches no enabled container, which
                            // includes the empty id.
                            AppPackageManageSettingCard(
                                title = getString(R.string.cloud_container_title),
                                summary = enabledS3Containers().firstOrNull { it.id == cloudContainerId }?.name
                                    ?: getString(R.string.cloud_container_none),
                                actionLabel = getString(R.string.edit),
                                palette = palette,
                                onClick = ::chooseContainer
                            )
                        }
                    }
                ) { palette ->
                    val active = TopBarConfig.activeDirName(nightState.value)
                    // Keys pair the directory with the mode, so a day entry and a night entry with
                    // the same directory name stay distinct. An entry counts as active by
                    // directory name alone, compared with the active directory for the mode on
                    // screen.
                    items(entriesState.value, key = { "${it.dirName}_${it.config.isNightMode}" }) { entry ->
                        AppPackageManageItemCard(
                            name = entry.config.name,
                            info = packageSourceText(entry.source),
                            isActive = entry.dirName == active,
                            showActiveStyle = true,
                            actionLabel = getString(if (entry.dirName == active) R.string.theme_applied else R.string.apply),
                            editLabel = getString(R.string.edit),
                            actions = entryActionsProvider()(entry),
                            palette = palette,
                            onClick = { if (entry.dirName != active) applyPackageAction()(entry) },
                            onEdit = { lifecycleScope.launch { loadEditDialog(entry) } }
                        )
                    }
                }
            }
        }
        // The collection lives in lifecycleScope, so it stops when the activity is destroyed.
        lifecycleScope.launch { WebDavTaskQueue.tasks.collect { handleWebDavTasks(it) } }
        loadPackages()
    }

    /** The local list at once; with a container, the merged list when the cloud answers. */
    fun loadPackages() {
        loadJob?.cancel()
        // The container id is passed as a lambda, so the current value is read whenever
        // loadPackageList calls it. The remote loader likewise reads isNightMode at the time it
        // runs.
        loadJob = loadPackageList({ cloudContainerId }, {
            TopBarConfig.loadEntries(this, isNightMode, false, cloudContainerId, "theme")
        }, { loadThemeEntries() }) { entriesState.value = it }
    }

    /**
     * Picking a container stores its id and reloads the list against it.
     */
    private fun chooseContainer() = chooseCloudContainer(enabledS3Containers(), cloudContainerId) {
        cloudContainerId = it
        loadPackages()
    }

    fun applyPackage(entry: TopBarConfig.Entry) {
        // The task runs in lifecycleScope, so a download still in progress is cancelled if the
        // activity is destroyed.
        lifecycleScope.launch { TopBarApplyPackageTask(entry, this@TopBarManageActivity)() }
    }

    fun showAddDialog() {
        showComposeChoiceListDialog(
            getString(R.string.add),
            listOf(getString(R.string.top_bar_custom_name), getString(R.string.import_local))
        ) {
            // Index 0 opens the editor on a new BUILTIN entry named default, whose config is built
            // from an empty string and the current mode. Any other index opens the zip picker.
            if (it == 0) {
                showEditDialog(TopBarConfig.Entry("default", TopBarConfig.Source.BUILTIN, TopBarConfig.Config("", isNightMode)))
            } else {
                // Both MIME types are offered, so a zip can be picked whichever of the two types
                // its provider reports.
                importZip.launch(arrayOf("application/zip", "application/octet-stream"))
            }
        }
    }

    /**
     * The picked file is staged at a fixed path in cacheDir. On success a toast is shown and the
     * list reloads.
     */
    private fun importPackage(uri: Uri) = importPackageFrom(uri, File(cacheDir, "topBarImport.zip"), { importPackageFile(it) }) {
        toastOnUi(R.string.theme_saved_local)
        loadPackages()
    }

    fun entryActions(entry: TopBarConfig.Entry): List<AppManagementMenuAction> {
        // The source decides the menu: LOCAL and BOTH count as local, and REMOTE and BOTH count as
        // remote. For example, BOTH gets delete_remote and delete, REMOTE gets only delete, and
        // BUILTIN gets neither delete action.
        val source = entry.source
        return packageMenuActions(
            local = source == TopBarConfig.Source.LOCAL || source == TopBarConfig.Source.BOTH,
            remote = source == TopBarConfig.Source.REMOTE || source == TopBarConfig.Source.BOTH,
            hasContainer = cloudContainerId.isNotEmpty(),
            download = { runTask { DownloadEntryAction(entry, this)() } },
            upload = { if (enqueueUploadIfNeeded(entry)) showTopBarSyncTasks() },
            export = { lifecycleScope.launch { exportEntryPackage(entry) } },
            (R.string.delete_remote to { runTask { DeleteRemoteEntryAction(entry, this)() } })
                .takeIf { source == TopBarConfig.Source.BOTH },
            (R.string.delete to {
                runTask {
                    // Only a purely LOCAL entry uses DeleteLocalEntryAction. BOTH and REMOTE
                    // entries go through DeleteEntryAction, which is also handed this activity.
                    if (source == TopBarConfig.Source.LOCAL) DeleteLocalEntryAction(entry)()
                    else DeleteEntryAction(entry, this)()
                }
            }).takeIf { source != TopBarConfig.Source.BUILTIN }
        )
    }

    /** Runs [task], then reloads; a failure is toasted. */
    private fun runTask(task: suspend () -> Unit) {
        // loadPackages runs after a failure as well as after a success.
        lifecycleScope.launch {
            runCatching { task() }.onFailure { toastOnUi(it.localizedMessage) }
            loadPackages()
        }
    }

    fun showEditDialog(entry: TopBarConfig.Entry) {
        val config = entry.config
        showComposeDialog { dismiss ->
            val style = rememberAppDialogStyle()
            val labels = listOf(R.string.top_bar_name, R.string.top_bar_background_color, R.string.top_bar_border_color)
            // remember keeps the typed texts while the dialog recomposes. The three states line up
            // by index with labels: name, background colour, border colour.
            val texts = remember {
                listOf(config.name, config.backgroundColor, config.borderColor).map { mutableStateOf(it) }
            }
            AppDialogFrame(
                title = getString(R.string.top_bar_edit),
                content = {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        labels.forEachIndexed { i, label ->
                            OutlinedTextField(
                                value = texts[i].value,
                                onValueChange = { texts[i].value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text(getString(label)) }
                            )
                        }
                    }
                },
                actions = {
                    LegadoMiuixActionButton(getString(R.string.cancel), style.toMiuixPalette(), dismiss)
                    LegadoMiuixActionButton(getString(R.string.ok), style.toMiuixPalette(), {
                        // The dialog closes first. The three fields are then trimmed, and every
                        // other config field keeps its old value through copy.
                        dismiss()
                        val edited = config.copy(
                            name = texts[0].value.trim(),
                            backgroundColor = texts[1].value.trim(),
                            borderColor = texts[2].value.trim()
                        )
                        // Saving is launched in the activity's scope, so it goes on after the
                        // dialog is dismissed.
                        lifecycleScope.launch { saveEditingPackage(edited, entry) }
                    }, primary = true)
                }
            )
        }
    }

    /**
     * Passes both arguments straight to saveEditingEntry, including a null oldEntry.
     */
    suspend fun buildEditingPackage(config: TopBarConfig.Config, oldEntry: TopBarConfig.Entry?): TopBarConfig.Entry =
        saveEditingEntry(config, oldEntry)

    /** Queues the upload of [entry] to the chosen container; false when there is none. */
    fun enqueueUploadIfNeeded(entry: TopBarConfig.Entry): Boolean {
        // Built-in entries are never queued for upload, and nothing is queued when no container is
        // chosen.
        if (cloudContainerId.isEmpty() || entry.source == TopBarConfig.Source.BUILTIN) return false
        // The key joins the mode and the directory, so the night entry in directory blue gives
        // topBar:true:blue, while the day entry there gives topBar:false:blue.
        WebDavTaskQueue.enqueue(
            "topBar:${entry.config.isNightMode}:${entry.dirName}",
            WebDavTaskType.TOP_BAR_PACKAGE_UPLOAD
        ) { TopBarEnqueueUploadTask(entry, this)() }
        // True means the upload was queued, not that it has finished; TopBarEnqueueUploadTask runs
        // when the queue reaches it.
        return true
    }

    fun showTopBarSyncTasks() {
        // This replaces the header summary. An empty summary falls back to top_bar_manage_summary.
        summaryState.value = syncQueuedText(WebDavTaskType.TOP_BAR_PACKAGE_UPLOAD)
    }

    /**
     * Joins the key and the status's string form with a colon, so topBar:true:blue with a status
     * whose string form is DONE gives topBar:true:blue:DONE.
     */
    fun webDavTaskHandleKey(key: String, status: WebDavTaskStatus): String = "$key:$status"
}
