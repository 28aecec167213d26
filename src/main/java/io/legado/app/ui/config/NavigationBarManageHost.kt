/*
 * Hosts a Compose screen of bottom-bar icon packages for one day or night mode, driven by mutable
 * states for entries, summary, mode and an edit counter. loadPackages fills the entries: local
 * ones first, then the cloud-merged list when a container id exists. Menu actions run on IO
 * through runTask and end with a reload. The editor keeps the package in editingEntry and a
 * working copy in pendingConfig. Picker results go to SelectIconAction or the sidebar crop task,
 * refreshEditDialog makes the open dialog recompose, and Save passes pendingConfig to
 * SaveEditingPackageAction. WebDavTaskQueue updates are collected for as long as lifecycleScope
 * lives.
 */
package io.legado.app.ui.config

import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.help.config.AppConfig
import io.legado.app.help.config.MainBottomNavConfig
import io.legado.app.help.config.NavigationBarIconConfig
import io.legado.app.ui.book.cache.WebDavTaskQueue
import io.legado.app.ui.book.cache.WebDavTaskStatus
import io.legado.app.ui.book.cache.WebDavTaskType
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog
import io.legado.app.ui.widget.compose.showComposeDialog
import io.legado.app.ui.widget.compose.toMiuixPalette
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** Saves the edited package under [name] (the body is SaveEditingPackageTask's). */
internal suspend fun saveEditingPackageIcon(
    config: NavigationBarIconConfig.Config,
    name: String,
    activity: NavigationBarManageActivity
): NavigationBarIconConfig.Entry = SaveEditingPackageTask(config, name, activity).run()

/**
 * The bottom-bar icon packages of one mode (apply, edit with icon pictures and the sidebar
 * background, import, delete, sync with the chosen cloud container) and the bar items' order and
 * visibility.
 */
class NavigationBarManageActivity : AppCompatActivity() {

    /** A picture asked for [item]'s icon: its selected look, or the sidebar's ([single]). */
    class IconRequest(
        val entry: NavigationBarIconConfig.Entry,
        val item: MainBottomNavConfig.Spec,
        val selected: Boolean,
        val single: Boolean,
    )

    // Set once in onCreate. An empty value means no container, which skips the merged load, hides
    // upload and blocks automatic upload.
    var cloudContainerId: String = ""
        private set
    // Starts from AppConfig. The screen's day/night switch changes only this state and reloads; it
    // does not write AppConfig.
    private val nightState = mutableStateOf(AppConfig.isNightTheme)
    val isNightMode: Boolean get() = nightState.value
    private val entriesState = mutableStateOf(emptyList<NavigationBarIconConfig.Entry>())
    private val summaryState = mutableStateOf("")
    // Read inside the edit dialog's composition only so that bumping it makes the dialog
    // recompose.
    private val editVersion = mutableIntStateOf(0)
    val handledWebDavTasks = hashSetOf<String>()
    // The package the open editor works on, and its working copy. The icons map is a fresh mutable
    // copy, so picking icons does not touch the entry's own map.
    var editingEntry: NavigationBarIconConfig.Entry? = null
    var pendingConfig: NavigationBarIconConfig.Config? = null
    // Set just before the icon picker launches. It is consumed once by the picker callback and
    // cleared when the editor is dismissed.
    private var pendingIcon: IconRequest? = null
    // The previous load is cancelled before a new one starts, so a late cloud answer cannot
    // overwrite a newer list.
    private var loadJob: Job? = null

    // Truncates after scaling: 8.dp at density 2.75 gives 22.
    val Int.dp: Int get() = (this * resources.displayMetrics.density).toInt()

    private val importZip = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { importPackage(it) }
    }
    private val pickIcon = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val request = pendingIcon
        pendingIcon = null
        if (uri != null && request != null) lifecycleScope.launch { SelectIconAction(request, this@NavigationBarManageActivity, uri)() }
    }
    private val pickSidebarBackground = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val entry = editingEntry
        if (uri == null || entry == null) return@registerForActivityResult
        // This cache file has a fixed name, so each pick overwrites the last copy. A null stream
        // fails the !!, and that failure is toasted like any other copy error.
        val file = File(cacheDir, "sidebarBackground")
        runCatching { contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } } }
            .onSuccess { cropSidebarBackgroundTask(file.absolutePath, entry) }
            .onFailure { toastOnUi(it.localizedMessage) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first enabled container found when the activity is created.
        cloudContainerId = io.legado.app.help.AppCloudStorage.listContainers().firstOrNull { it.enabled }?.id.orEmpty()
        setContent {
            LegadoComposeTheme {
                NavigationBarPackageManageScreen(
                    entries = entriesState.value,
                    activeDirName = NavigationBarIconConfig.activeDirName(nightState.value),
                    isNightMode = nightState.value,
                    summaryText = summaryState.value.ifEmpty { getString(R.string.navigation_bar_manage_summary) },
                    bottomNavSummary = getString(R.string.navigation_bar_items_summary),
                    onSwitchDayNight = {
                        nightState.value = it
                        loadPackages()
                    },
                    onAdd = ShowAddDialogAction(this),
                    onManageBottomNavItems = ShowBottomNavItemsDialogAction(this),
                    onApply = ApplyPackageAction(this),
                    onEdit = { lifecycleScope.launch { EditDialogAction(it, this@NavigationBarManageActivity)() } },
                    entryInfo = EntryInfoProvider(this),
                    entryActions = EntryActionsProvider(this)
                )
            }
        }
        // Every emission of the task map is handed to the handler for the activity's life.
        lifecycleScope.launch { WebDavTaskQueue.tasks.collect { WebDavTasksHandler(this@NavigationBarManageActivity).run(it) } }
        loadPackages()
    }

    /** The local list at once; with a container, the merged list when the cloud answers. */
    fun loadPackages() {
        loadJob?.cancel()
        // Both loaders read cloudContainerId and isNightMode when they run, so a mode switch
        // followed by loadPackages picks up the new mode. Each result replaces entriesState and
        // recomposes the list.
        loadJob = loadPackageList({ cloudContainerId }, {
            NavigationBarIconConfig.loadEntries(isNightMode, false, cloudContainerId, "theme")
        }, { LoadEntriesTask(this).run() }) { entriesState.value = it }
    }

    fun applyPackage(entry: NavigationBarIconConfig.Entry) = applyPackageTask(entry)

    fun entryInfo(entry: NavigationBarIconConfig.Entry): String = packageSourceText(entry.source)

    fun entryActions(entry: NavigationBarIconConfig.Entry): List<AppManagementMenuAction> {
        val source = entry.source
        // local covers LOCAL and BOTH; remote covers REMOTE and BOTH. A BOTH entry with a
        // container gets download, upload, delete remote and delete. BUILTIN gets no delete, and
        // export is null, so no export item appears.
        return packageMenuActions(
            local = source == NavigationBarIconConfig.Source.LOCAL || source == NavigationBarIconConfig.Source.BOTH,
            remote = source == NavigationBarIconConfig.Source.REMOTE || source == NavigationBarIconConfig.Source.BOTH,
            hasContainer = cloudContainerId.isNotEmpty(),
            download = { runTask { entryDownloadTask(entry) } },
            upload = {
                enqueueUpload(entry)
                showNavigationBarSyncTasks()
            },
            export = null,
            (R.string.delete_remote to { runTask { DeleteRemoteEntryTask(entry, this).run() } })
                .takeIf { source == NavigationBarIconConfig.Source.BOTH },
            (R.string.delete to {
                runTask {
                    // A purely local delete switches back to Main inside the IO task. Other
                    // sources use DeleteEntryTask on IO.
                    if (source == NavigationBarIconConfig.Source.LOCAL) withContext(Dispatchers.Main) { entryDeleteTask(entry) }
                    else DeleteEntryTask(entry, this).run()
                }
            }).takeIf { source != NavigationBarIconConfig.Source.BUILTIN }
        )
    }

    /** Runs [task] on IO, then reloads; a failure is toasted. */
    private fun runTask(task: suspend () -> Unit) {
        lifecycleScope.launch {
            // The reload runs after a failure as well, so the list shows whatever state the failed
            // task left.
            runCatching { withContext(Dispatchers.IO) { task() } }.onFailure { toastOnUi(it.localizedMessage) }
            loadPackages()
        }
    }

    fun showAddDialog() {
        showComposeChoiceListDialog(
            getString(R.string.add),
            listOf(getString(R.string.navigation_bar_new), getString(R.string.import_local))
        ) {
            // Choice 0 is a new package; any other choice opens the zip picker.
            if (it == 0) {
                // the current icons: a copy of the applied package, saved as a new one as the built-in one is
                val local = NavigationBarIconConfig.loadLocal(isNightMode)
                // Uses the package applied for this mode, or the first local one when none
                // matches.
                val current = local.firstOrNull { e -> e.dirName == NavigationBarIconConfig.activeDirName(isNightMode) } ?: local.first()
                // Marking the copy BUILTIN leaves the editor's name field empty, since the name is
                // only prefilled for non-built-in sources.
                showEditDialog(current.copy(source = NavigationBarIconConfig.Source.BUILTIN))
            } else {
                importZip.launch(arrayOf("application/zip", "application/octet-stream"))
            }
        }
    }

    // The zip is copied to this cache path, and importPackageFrom deletes it after the import,
    // whether the import succeeds or fails.
    private fun importPackage(uri: Uri) = importPackageFrom(uri, File(cacheDir, "navigationBarImport.zip"), { ImportPackageTask(it).run() }) {
        toastOnUi(R.string.theme_saved_local)
        loadPackages()
    }

    /** Saves the bar items' order and visibility; the main screen's bar follows. */
    fun saveBottomNavItems(items: List<MainBottomNavConfig.ItemState>) {
        MainBottomNavConfig.save(items)
        // Posts the mode currently shown on this page.
        LiveEventBus.get<Boolean>("navigationBarChanged").post(isNightMode)
    }

    fun showBottomNavItemsDialog() {
        showComposeDialog { dismiss ->
            val style = rememberAppDialogStyle()
            AppDialogFrame(
                title = getString(R.string.bottom_bar_items_manage),
                content = { BottomNavItemsManageContent(MainBottomNavConfig.items(), BottomNavItemsSaver(this@NavigationBarManageActivity)::invoke) },
                actions = { LegadoMiuixActionButton(getString(R.string.ok), style.toMiuixPalette(), dismiss, primary = true) }
            )
        }
    }

    /** The editor: the package's name, a picture per bar item (normal, selected, sidebar) and the sidebar background. */
    fun showEditDialog(entry: NavigationBarIconConfig.Entry) {
        editingEntry = entry
        pendingConfig = entry.config.copy(icons = entry.config.icons.toMutableMap())
        val dialog = showComposeDialog { dismiss ->
            val style = rememberAppDialogStyle()
            // Remembered for the dialog's life, so recomposition from editVersion keeps the typed
            // name.
            val name = remember { mutableStateOf(entry.config.name.takeIf { entry.source != NavigationBarIconConfig.Source.BUILTIN }.orEmpty()) }
            // The value is unused; reading it subscribes this composition to refreshEditDialog.
            editVersion.intValue
            // Re-read on each recomposition, so icons written into pendingConfig show up after a
            // refresh.
            val icons = pendingConfig?.icons.orEmpty()
            AppDialogFrame(
                title = getString(R.string.navigation_bar_edit),
                content = {
                    // the dialog's frame scrolls its content
                    Column(verticalArrangement = Arrangement.spacedBy(Dp(8f))) {
                        OutlinedTextField(
                            value = name.value,
                            onValueChange = { name.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(getString(R.string.theme_name)) }
                        )
                        // Items whose key has no spec get no row.
                        MainBottomNavConfig.items().mapNotNull { MainBottomNavConfig.spec(it.key) }.forEach { spec ->
                            val set = listOf(spec.key, spec.key + "_selected", spec.key + "_single").count { it in icons }
                            Text("${getString(spec.titleRes)} ($set/3)")
                            Row(horizontalArrangement = Arrangement.spacedBy(Dp(6f))) {
                                // Each pair is (selected, single): normal is (false, false),
                                // selected is (true, false), sidebar is (false, true).
                                listOf(
                                    R.string.navigation_bar_icon_normal to (false to false),
                                    R.string.navigation_bar_icon_selected to (true to false),
                                    R.string.navigation_bar_icon_sidebar to (false to true),
                                ).forEach { (label, flags) ->
                                    LegadoMiuixActionButton(getString(label), style.toMiuixPalette(), {
                                        // Uses editingEntry when it is set, otherwise the entry
                                        // the dialog was opened with.
                                        pendingIcon = IconRequest(editingEntry ?: entry, spec, flags.first, flags.second)
                                        pickIcon.launch(arrayOf("image/*"))
                                    })
                                }
                            }
                        }
                        LegadoMiuixActionButton(getString(R.string.navigation_bar_sidebar_background), style.toMiuixPalette(), {
                            // The picked image is handled by pickSidebarBackground against
                            // editingEntry.
                            pickSidebarBackground.launch(arrayOf("image/*"))
                        })
                    }
                },
                actions = {
                    LegadoMiuixActionButton(getString(R.string.cancel), style.toMiuixPalette(), dismiss)
                    LegadoMiuixActionButton(getString(R.string.navigation_bar_save), style.toMiuixPalette(), {
                        // With no working copy, nothing happens and the dialog stays open, because
                        // the return comes before dismiss.
                        val config = pendingConfig ?: return@LegadoMiuixActionButton
                        dismiss()
                        // The name is trimmed before saving.
                        lifecycleScope.launch { SaveEditingPackageAction(config, name.value.trim(), this@NavigationBarManageActivity)() }
                    }, primary = true)
                }
            )
        }
        // Dismissing the editor while a picker is open makes that picker's result do nothing.
        dialog.setOnDismissListener { pendingIcon = null }
    }

    fun refreshEditDialog() {
        // Makes the open editor recompose and re-read pendingConfig.
        editVersion.intValue++
    }

    /** When [entry] is the applied package of its mode, the main screen is told to show it again. */
    fun notifyAppliedIfNeeded(entry: NavigationBarIconConfig.Entry): Boolean {
        // Compares against the active directory of the entry's own mode, not the page's mode. The
        // result tells whether the event was posted.
        if (NavigationBarIconConfig.activeDirName(entry.config.isNightMode) != entry.dirName) return false
        LiveEventBus.get<Boolean>("navigationBarChanged").post(entry.config.isNightMode)
        return true
    }

    private fun enqueueUpload(entry: NavigationBarIconConfig.Entry) {
        // The task key joins mode and directory, for example "navigationBar:false:" followed by
        // the dirName.
        WebDavTaskQueue.enqueue(
            "navigationBar:${entry.config.isNightMode}:${entry.dirName}",
            WebDavTaskType.NAVIGATION_BAR_PACKAGE_UPLOAD
        ) { enqueueUploadTask(entry) }
    }

    /** With theme sync on, a saved package is queued for upload to the chosen container. */
    fun enqueueUploadIfNeeded(entry: NavigationBarIconConfig.Entry): Boolean {
        // Needs both theme sync and a container. Built-in packages are never queued. The result
        // tells whether an upload was queued.
        if (!AppConfig.syncThemePackages || cloudContainerId.isEmpty()) return false
        if (entry.source == NavigationBarIconConfig.Source.BUILTIN) return false
        enqueueUpload(entry)
        return true
    }

    fun showNavigationBarSyncTasks() {
        // Replaces the default summary with the count of upload tasks that are waiting or running.
        summaryState.value = syncQueuedText(WebDavTaskType.NAVIGATION_BAR_PACKAGE_UPLOAD)
    }

    // Joins the key and the status's string form, for example "k:RUNNING".
    fun webDavTaskHandleKey(key: String, status: WebDavTaskStatus): String = "$key:$status"
}
