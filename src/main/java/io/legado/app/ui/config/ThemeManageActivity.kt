/*
 * Shows a two-column Compose grid for one mode: a header with a day/night switch, an add button
 * and cards for the cloud container and appearance kits, then one cell per kit, then the theme
 * packages of that mode. loadThemes is the one refresh path: it reloads the kits, shows the local
 * packages, then, when a container is chosen, replaces them with the merged local-and-cloud list,
 * building previews off the main thread before the entries state changes. The day and night
 * overrides let a just-saved theme show as applied without rereading the stored setting. Editing
 * runs openEditor, then createEditBinding, which keeps the working config in editingConfig and
 * rewrites it through the Option table; confirming hands the result to SaveEditedThemeTask.
 * Uploads and remote deletes go through WebDavTaskQueue, keyed by mode and directory name.
 */
package io.legado.app.ui.config

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.databinding.ActivityThemeManageBinding
import io.legado.app.databinding.DialogThemePackageEditBinding
import io.legado.app.databinding.ItemThemePackageOptionBinding
import io.legado.app.help.config.AppConfig
import io.legado.app.help.config.AppearanceKit
import io.legado.app.help.config.AppearanceKitManager
import io.legado.app.help.config.ThemeConfig
import io.legado.app.help.config.ThemePackageManager
import io.legado.app.ui.book.cache.WebDavTaskQueue
import io.legado.app.ui.book.cache.WebDavTaskStatus
import io.legado.app.ui.book.cache.WebDavTaskType
import io.legado.app.ui.file.HandleFileContract
import io.legado.app.ui.widget.compose.AppDialogOptionGroup
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppPackageManageSettingCard
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.ui.widget.compose.toMiuixPalette
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** True for the cancellation of a coroutine, which shows no error. */
fun Throwable.isJobCancellation(): Boolean = this is CancellationException

/**
 * The theme packages of one mode as a grid of cards (apply, edit, save the current theme, import,
 * export, delete, sync with the chosen cloud container), and the appearance kits above them.
 */
class ThemeManageActivity : AppCompatActivity() {

    /** A cloud task of the sync run that failed, with its last error. */
    class RemoteSyncTask(val lastError: String?)

    /**
     * Set in onCreate before anything reads it.
     */
    private lateinit var binding: ActivityThemeManageBinding
    /**
     * Empty means no container is chosen; cloud loading, syncing, uploads and remote deletes are
     * skipped while it is empty.
     */
    var cloudContainerId: String = ""
        private set
    /**
     * Only chooses which mode's packages the grid lists; the header switch changes this state and
     * reloads, without touching AppConfig.
     */
    private val nightState = mutableStateOf(AppConfig.isNightTheme)
    private val entriesState = mutableStateOf(emptyList<ThemePackageManager.Entry>())
    private val kitsState = mutableStateOf(emptyList<AppearanceKit>())
    private val summaryState = mutableStateOf("")
    /**
     * Keyed by dirName alone, for the list currently shown; show replaces the whole map whenever a
     * list is published.
     */
    private val previews = hashMapOf<String, ThemePreviewData>()
    /**
     * Null means isApplied falls back to ThemePackageManager.appliedDirName; a Compose state, so
     * cards recompose when an override is set or cleared.
     */
    private var dayOverride by mutableStateOf<String?>(null)
    private var nightOverride by mutableStateOf<String?>(null)
    val handledWebDavTasks = hashSetOf<String>()
    /**
     * The binding of the open editor, or null when none is open; a picked file is dropped when
     * this is null.
     */
    var editDialogBinding: DialogThemePackageEditBinding? = null
    var editingEntry: ThemePackageManager.Entry? = null
    /**
     * The config being edited; each accepted edit replaces it with a new copy, and bindOptionRows
     * redraws from it.
     */
    private var editingConfig: ThemeConfig.Config? = null
    /**
     * The running load, so a new loadThemes can cancel the previous one.
     */
    private var loadJob: Job? = null

    private val exportPackage = registerPackageExport()
    /**
     * A cancelled picker yields null, which is ignored.
     */
    private val importFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { importPackage(it) }
    }
    /**
     * Set just before pickFile is launched, so the result knows which row the file belongs to.
     */
    private var pickingOption: Option? = null
    private val pickFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val option = pickingOption.also { pickingOption = null }
        val b = editDialogBinding
        // All three must be present: if the editor was closed while the picker was open, the
        // binding is null and the file is not stored.
        if (uri != null && option != null && b != null) lifecycleScope.launch { storePicked(option, uri, b) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ThemeManageBindingFactory(this, true)() as ActivityThemeManageBinding
        binding.titleBar.toolbar.title = getString(R.string.theme_manage)
        // The first enabled container is the default; with none enabled the id is empty and the
        // screen works only with local packages.
        cloudContainerId = enabledContainers().firstOrNull()?.id.orEmpty()
        binding.composeView.setContent { LegadoComposeTheme { Content() } }
        // Collects the task map for as long as the activity's lifecycle scope lives, passing each
        // update to observeWebDavTasks.
        lifecycleScope.launch { WebDavTaskQueue.tasks.collect { observeWebDavTasks(it) } }
        loadThemes()
    }

    @androidx.compose.runtime.Composable
    private fun Content() {
        val palette = rememberAppManagementPalette()
        val style = rememberAppDialogStyle()
        val themes = entriesState.value
        val kits = kitsState.value
        // Read on each composition, so the highlighted kit follows the stored current kit after a
        // reload.
        val currentKitId = AppearanceKitManager.currentKitId()
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // maxLineSpan makes the header span both grid columns.
            item(key = "header", span = { GridItemSpan(maxLineSpan) }) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The title falls back to the default summary while summaryState is empty;
                    // index 1 selects night.
                    AppDialogOptionGroup(
                        title = summaryState.value.ifEmpty { getString(R.string.theme_manage_summary) },
                        options = listOf("☀", "☾"),
                        selectedIndex = if (nightState.value) 1 else 0,
                        onSelect = {
                            nightState.value = it == 1
                            loadThemes()
                        }
                    )
                    LegadoMiuixActionButton(
                        getString(R.string.add), style.toMiuixPalette(), ShowAddDialogRef(this@ThemeManageActivity),
                        Modifier.fillMaxWidth(), primary = true
                    )
                    // Shows the chosen container's name, or the "none" text when no enabled
                    // container has the stored id.
                    AppPackageManageSettingCard(
                        title = getString(R.string.cloud_container_title),
                        summary = enabledContainers().firstOrNull { it.id == cloudContainerId }?.name
                            ?: getString(R.string.cloud_container_none),
                        actionLabel = getString(R.string.edit),
                        palette = palette,
                        onClick = ::chooseContainer
                    )
                    AppPackageManageSettingCard(
                        title = getString(R.string.appearance_kit_manage),
                        summary = getString(R.string.appearance_kit_summary),
                        actionLabel = getString(R.string.appearance_kit_create),
                        palette = palette,
                        onClick = ::createKit
                    )
                }
            }
            // Kits take one column each and are keyed by their id; kitPreviews(kits) is evaluated
            // inside every kit cell that is composed, reading the local packages of both modes
            // each time.
            items(
                count = kits.size,
                key = KitSectionItemKey({ (it as AppearanceKit).id }, kits),
                span = KitSectionItemSpan({ GridItemSpan(1) }, kits),
                contentType = KitSectionItemContentType({ "kit" }, kits)
            ) { index ->
                KitSectionItemContent(kits, kitPreviews(kits), currentKitId, palette, ::applyKit, ::showKitEditDialog)
                    .invoke(this, index)
            }
            // A full-width label separating the kit cells from the theme cells.
            item(key = "themes", span = { GridItemSpan(maxLineSpan) }) {
                Text(getString(R.string.theme_manage), color = palette.settings.secondaryText)
            }
            // The key joins dirName and mode, for example "blue_true" for a night package, so
            // equal directory names in the two modes get different keys; the content type is the
            // entry's source.
            items(
                count = themes.size,
                key = themePackageKey(themes) { "${it.dirName}_${it.packageInfo.isNightTheme}" },
                span = themePackageSpan(themes) { _, _ -> GridItemSpan(1) },
                contentType = themePackageContentType(themes) { it.source },
                itemContent = themePackageGridItem(
                    themes, IsAppliedRef(this@ThemeManageActivity), EntryInfoRef(this@ThemeManageActivity),
                    PreviewDataRef(this@ThemeManageActivity), EntryActionsRef(this@ThemeManageActivity),
                    palette, ApplyThemeRef(this@ThemeManageActivity)
                ) { lifecycleScope.launch { showEditDialog(it) } }
            )
        }
    }

    /**
     * For each kit, each mode's colours come from the local package whose dirName matches the
     * bound name, else from the built-in package; any failure falls back to the default config of
     * that mode.
     */
    private fun kitPreviews(kits: List<AppearanceKit>): Map<String, KitPreviewData> = kits.associate { kit ->
        fun config(night: Boolean, dirName: String?) = runCatching {
            ThemePackageManager.validatedConfig(
                ThemePackageManager.loadLocal(night).firstOrNull { it.dirName == dirName }
                    ?: ThemePackageManager.builtinEntry(night)
            )
        }.getOrElse { ThemeConfig.defaultConfig(this, night) }
        val day = config(false, kit.binding.dayTheme)
        val night = config(true, kit.binding.nightTheme)
        // Only the background and accent colours of each mode are kept for a kit's cell.
        kit.id to KitPreviewData(day.backgroundColor, day.accentColor, night.backgroundColor, night.accentColor)
    }

    /**
     * Read on each use, so code that must stick to one mode across a suspension copies it first,
     * as editKitPart does.
     */
    private val isNight get() = nightState.value

    /** The local list at once; with a container, the merged list when the cloud answers. */
    fun loadThemes() {
        // Cancelling the previous load keeps a slow cloud answer for the other mode from
        // overwriting the list just chosen.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            kitsState.value = withContext(Dispatchers.IO) { AppearanceKitManager.loadIndex().map { it.toAppearanceKit() } }
            // The local list is published first, so the grid fills before any network call.
            show(withContext(Dispatchers.IO) { ThemePackageManager.loadLocalOnly(isNight) })
            // With no container the load stops after the local list.
            if (cloudContainerId.isEmpty()) return@launch
            // The merged list replaces the local one on success; a failure from a newer loadThemes
            // cancelling this one is not toasted.
            runCatching { withContext(Dispatchers.IO) { ThemePackageManager.load(isNight, cloudContainerId, "theme") } }
                .onSuccess { show(it) }
                .onFailure { if (!it.isJobCancellation()) toastOnUi(it.localizedMessage) }
        }
    }

    private suspend fun show(entries: List<ThemePackageManager.Entry>) {
        // Previews are computed on IO before the swap, so the new entries reach the grid with
        // their previews already cached.
        val computed = withContext(Dispatchers.IO) { entries.associate { it.dirName to buildPreview(it) } }
        // Cleared first, so previews of packages missing from the new list are dropped.
        previews.clear()
        previews.putAll(computed)
        entriesState.value = entries
    }

    private fun buildPreview(entry: ThemePackageManager.Entry): ThemePreviewData {
        // A package whose config does not validate is shown with the default colours of its own
        // mode.
        val config = runCatching { ThemePackageManager.validatedConfig(entry) }
            .getOrElse { ThemeConfig.defaultConfig(this, entry.packageInfo.isNightTheme) }
        return ThemePreviewData(
            fallbackColor = config.backgroundColor,
            primaryColor = config.primaryColor,
            accentColor = config.accentColor,
            bottomBackground = config.bottomBackground,
            cardColor = config.cardColor,
            mutedColor = config.mutedColor,
            tabBackgroundColor = config.tabBackgroundColor,
            uiLayoutAlpha = config.uiLayoutAlpha,
            backgroundPath = config.backgroundImage,
            signature = config.backgroundImage?.let { com.bumptech.glide.signature.ObjectKey(File(it).lastModified()) }
        )
    }

    /**
     * When the cache has no entry, the preview is built on the calling thread.
     */
    internal fun previewData(entry: ThemePackageManager.Entry): ThemePreviewData =
        previews[entry.dirName] ?: buildPreview(entry)

    /**
     * The override for the entry's mode wins over the stored name; for example, with nightOverride
     * "dark2", a night entry "dark2" is applied whatever appliedDirName(true) returns.
     */
    fun isApplied(entry: ThemePackageManager.Entry): Boolean {
        val night = entry.packageInfo.isNightTheme
        val applied = (if (night) nightOverride else dayOverride) ?: ThemePackageManager.appliedDirName(night)
        return entry.dirName == applied
    }

    fun setAppliedDayThemeOverride(dirName: String) {
        dayOverride = dirName
    }

    fun setAppliedNightThemeOverride(dirName: String) {
        nightOverride = dirName
    }

    fun entryInfo(entry: ThemePackageManager.Entry): String = packageSourceText(entry.source)

    /**
     * The apply itself runs in ApplyThemeTask, launched in the lifecycle scope.
     */
    fun applyTheme(entry: ThemePackageManager.Entry) {
        lifecycleScope.launch { ApplyThemeTask(entry, this@ThemeManageActivity).invoke() }
    }

    /**
     * Lets SaveEditedThemeTask skip the error toast for a cancelled coroutine.
     */
    fun isJobCancellation(error: Throwable): Boolean = error.isJobCancellation()

    /**
     * After the user picks a container, the new id is stored and the list is reloaded from it.
     */
    private fun chooseContainer() = chooseCloudContainer(enabledContainers(), cloudContainerId) {
        cloudContainerId = it
        loadThemes()
    }

    /**
     * The sync label is present only with a container, so the else branch is reached only when the
     * third item is shown.
     */
    fun showAddDialog() {
        val labels = arrayListOf(getString(R.string.theme_add), getString(R.string.theme_import))
        if (cloudContainerId.isNotEmpty()) labels += getString(R.string.theme_sync_all)
        showComposeChoiceListDialog(getString(R.string.add), labels) {
            when (it) {
                // A new theme starts from the current config of the shown mode with an empty name
                // and no entry, so the delete button is hidden and saving stores a new package.
                0 -> openEditor(ThemeConfig.getThemeConfig(this, isNight).copy(themeName = ""), null)
                // The filters cover zip, gzip and generic binary files.
                1 -> importFile.launch(arrayOf("application/zip", "application/gzip", "application/octet-stream"))
                else -> syncAll()
            }
        }
    }

    /**
     * The picked file is staged at a fixed path in tempDir before the import; the toast shows the
     * size of the list the import returns.
     */
    private fun importPackage(uri: Uri) =
        importPackageFrom(uri, File(ThemePackageManager.tempDir, "import_file"), { ThemePackageManager.importPackage(it) }) {
            toastOnUi(getString(R.string.theme_imported, it.size))
            loadThemes()
        }

    /**
     * BOTH counts as local and remote at once; BUILTIN is neither, so it gets none of the three
     * delete actions.
     */
    fun entryActions(entry: ThemePackageManager.Entry): List<AppManagementMenuAction> {
        val source = entry.source
        val local = source == ThemePackageManager.Source.LOCAL || source == ThemePackageManager.Source.BOTH
        val remote = source == ThemePackageManager.Source.REMOTE || source == ThemePackageManager.Source.BOTH
        val cloud = cloudContainerId.isNotEmpty()
        // takeIf turns each delete action into null when its condition fails; for example, a
        // REMOTE entry with a container keeps only the remote delete, and without a container it
        // has none.
        return packageMenuActions(
            local, remote, cloud,
            download = { runTask { downloadThemeEntry(entry) } },
            upload = {
                enqueueUpload(entry)
                showThemeSyncTasks()
            },
            export = { exportEntry(entry) },
            (R.string.theme_delete_local to { runTask { deleteLocalThemeEntry(entry) } }).takeIf { local },
            (R.string.delete_remote to { deleteThemeEntryRemotely(entry) }).takeIf { remote && cloud },
            (R.string.theme_delete_both to { runTask { deleteLocalThenRemote(entry) } })
                .takeIf { source == ThemePackageManager.Source.BOTH && cloud }
        )
    }

    private fun exportEntry(entry: ThemePackageManager.Entry) {
        lifecycleScope.launch {
            // Zipping runs on IO; any failure, cancellation included, is toasted.
            runCatching { withContext(Dispatchers.IO) { ThemePackageManager.exportZip(entry) } }
                .onSuccess { file ->
                    exportPackage.launch {
                        mode = HandleFileContract.EXPORT
                        showUploadUrl = false
                        fileData = HandleFileContract.FileData(file.name, file, "application/zip")
                    }
                }
                .onFailure { toastOnUi(it.localizedMessage) }
        }
    }

    /** Runs [task], then reloads; a failure is toasted. */
    private fun runTask(task: suspend () -> Unit) {
        // runCatching keeps a failure inside the coroutine, so the list reloads after success and
        // after failure.
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { task() } }
                .onFailure { if (!it.isJobCancellation()) toastOnUi(it.localizedMessage) }
            loadThemes()
        }
    }

    private fun enqueueUpload(entry: ThemePackageManager.Entry) {
        // The key holds mode and directory, for example "theme:false:blue", so the two modes give
        // different keys for one directory.
        WebDavTaskQueue.enqueue(
            "theme:${entry.packageInfo.isNightTheme}:${entry.dirName}",
            WebDavTaskType.THEME_PACKAGE_UPLOAD
        ) { uploadThemeEntry(entry) }
    }

    /** With theme sync on, a saved theme is queued for upload to the chosen container. */
    fun enqueueUploadIfNeeded(entry: ThemePackageManager.Entry): Boolean {
        // Nothing is queued while sync is off or no container is chosen.
        if (!AppConfig.syncThemePackages || cloudContainerId.isEmpty()) return false
        // Built-in and cloud-only packages have nothing local to upload; only LOCAL and BOTH
        // entries are queued, and true tells the caller to show the queued summary.
        if (entry.source == ThemePackageManager.Source.BUILTIN || entry.source == ThemePackageManager.Source.REMOTE) {
            return false
        }
        enqueueUpload(entry)
        return true
    }

    /** Queues the delete of the container's copy; the list reloads when it is done. */
    fun enqueueRemoteDelete(entry: ThemePackageManager.Entry) {
        // The container id is copied at enqueue time, so the delete targets the container chosen
        // when it was queued, even if the user switches later.
        val containerId = cloudContainerId
        if (containerId.isEmpty()) return
        WebDavTaskQueue.enqueue(
            "themeDelete:${entry.packageInfo.isNightTheme}:${entry.dirName}",
            WebDavTaskType.THEME_PACKAGE_DELETE
        ) {
            ThemePackageManager.deleteRemote(entry, containerId, "theme")
            // The task may finish after the activity is gone, so the reload runs on Main and only
            // while the activity is not destroyed.
            withContext(Dispatchers.Main) { if (!isDestroyed) loadThemes() }
        }
    }

    fun showThemeSyncTasks() {
        summaryState.value = syncQueuedText(WebDavTaskType.THEME_PACKAGE_UPLOAD)
    }

    /**
     * The task key with the status's string form appended after a colon, so one task gives a
     * different key for each status.
     */
    fun webDavTaskHandleKey(key: String, status: WebDavTaskStatus): String = "$key:$status"

    fun setSummaryTextState(text: String) {
        summaryState.value = text
    }

    /** [text] with the count of the uploads still waiting, when there are any. */
    fun appendPendingRemoteSummary(text: String): String {
        // Counts pending theme uploads across the whole queue; for example, 3 pending gives the
        // text, " · " and the queued message for 3.
        val pending = WebDavTaskQueue.tasks.value.values.count {
            it.type == WebDavTaskType.THEME_PACKAGE_UPLOAD && it.status == WebDavTaskStatus.PENDING
        }
        return if (pending == 0) text else text + " · " + getString(R.string.theme_sync_queued, pending)
    }

    /** Uploads the packages only on this device and downloads those only in the cloud, then tells the result. */
    private fun syncAll() {
        // Entries are handled one at a time from the list shown when sync starts; a failure is
        // recorded and the loop goes on.
        lifecycleScope.launch {
            // A LinkedHashMap keeps failures in the order met; a second failure under the same
            // dirName replaces the first.
            val failed = LinkedHashMap<String, RemoteSyncTask>()
            entriesState.value.forEach { entry ->
                val result = runCatching {
                    withContext(Dispatchers.IO) {
                        when (entry.source) {
                            // Only LOCAL and REMOTE entries move; BOTH and BUILTIN are left as
                            // they are.
                            ThemePackageManager.Source.LOCAL -> uploadThemeEntry(entry)
                            ThemePackageManager.Source.REMOTE -> downloadThemeEntry(entry)
                            else -> Unit
                        }
                    }
                }
                result.exceptionOrNull()?.let { failed[entry.dirName] = RemoteSyncTask(it.localizedMessage) }
            }
            showSyncResult(failed)
        }
    }

    private fun openEditor(config: ThemeConfig.Config, entry: ThemePackageManager.Entry?) {
        // The binding and entry are stored before the dialog exists, so the pick-file callback and
        // the save button can reach them.
        val editBinding = createEditBinding(config, entry)
        editDialogBinding = editBinding
        editingEntry = entry
        // Dismissing clears the binding and entry but leaves editingConfig, which the next
        // openEditor replaces.
        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.theme_add))
            .setView(editBinding.root)
            .setOnDismissListener {
                editDialogBinding = null
                editingEntry = null
            }
            .create()
        // The size is set once the dialog is shown, when its window has been laid out.
        dialog.setOnShowListener { applyThemeEditDialogSize(dialog) }
        applyThemeEditFonts(editBinding)
        bindThemeEditDialogActions(dialog, editBinding)
        dialog.show()
    }

    /**
     * An option ties an editor row to one config field; title is a string id that also names the
     * row in isColorOption and in the staged file name, get reads the value, and set turns typed
     * text into a new config.
     */
    private class Option(
        val row: (DialogThemePackageEditBinding) -> ItemThemePackageOptionBinding,
        val title: Int,
        val get: (ThemeConfig.Config) -> Any?,
        /** The types of the file the option takes (a picture or a font), picked through the system picker. */
        val mime: Array<String>? = null,
        val set: (ThemeConfig.Config, String) -> ThemeConfig.Config,
    )

    /**
     * Picture rows accept any image type.
     */
    private val image = arrayOf("image/*")
    /**
     * Font rows also accept application types, since font files are often reported that way.
     */
    private val font = arrayOf("font/*", "application/*")

    /**
     * Blank text gives null; otherwise Color.parseColor, which throws on bad input, for example
     * "#FF0000" gives opaque red and "red" is accepted as a named colour.
     */
    private fun colorOf(text: String): Int? =
        text.trim().takeIf { it.isNotEmpty() }?.let { android.graphics.Color.parseColor(it) }

    /**
     * Text that is not a whole number gives the default instead of an error; " 80 " gives 80.
     */
    private fun intOf(text: String, default: Int) = text.trim().toIntOrNull() ?: default

    /**
     * The four base colours keep their old value when cleared, while the other colours, pictures
     * and fonts become null; blur is clamped to 0..25 and the alphas to 0..100, so "150" for
     * dialog alpha gives 100; corner and font scale are not clamped; a boolean row is true only
     * for the text "true" in any case.
     */
    private val options = listOf(
        Option({ it.rowPrimary }, R.string.theme_primary, { it.primaryColor }) { c, t -> c.copy(primaryColor = colorOf(t) ?: c.primaryColor) },
        Option({ it.rowAccent }, R.string.theme_accent, { it.accentColor }) { c, t -> c.copy(accentColor = colorOf(t) ?: c.accentColor) },
        Option({ it.rowBackground }, R.string.theme_background, { it.backgroundColor }) { c, t -> c.copy(backgroundColor = colorOf(t) ?: c.backgroundColor) },
        Option({ it.rowBottomBackground }, R.string.theme_bottom_background, { it.bottomBackground }) { c, t -> c.copy(bottomBackground = colorOf(t) ?: c.bottomBackground) },
        Option({ it.rowCardColor }, R.string.theme_card_color, { it.cardColor }) { c, t -> c.copy(cardColor = colorOf(t)) },
        Option({ it.rowMutedColor }, R.string.theme_muted_color, { it.mutedColor }) { c, t -> c.copy(mutedColor = colorOf(t)) },
        Option({ it.rowShelfColor }, R.string.theme_shelf_color, { it.shelfColor }) { c, t -> c.copy(shelfColor = colorOf(t)) },
        Option({ it.rowTabBackgroundColor }, R.string.theme_tab_background_color, { it.tabBackgroundColor }) { c, t -> c.copy(tabBackgroundColor = colorOf(t)) },
        Option({ it.rowSearchFieldBackgroundColor }, R.string.theme_search_field_background_color, { it.searchFieldBackgroundColor }) { c, t -> c.copy(searchFieldBackgroundColor = colorOf(t)) },
        Option({ it.rowPanelBorderColor }, R.string.theme_panel_border_color, { it.panelBorderColor }) { c, t -> c.copy(panelBorderColor = colorOf(t)) },
        Option({ it.rowTitleFontColor }, R.string.theme_title_font_color, { it.titleFontColor }) { c, t -> c.copy(titleFontColor = colorOf(t)) },
        Option({ it.rowUiFontColor }, R.string.theme_ui_font_color, { it.uiFontColor }) { c, t -> c.copy(uiFontColor = colorOf(t)) },
        Option({ it.rowMainBackground }, R.string.theme_main_background, { it.backgroundImage }, image) { c, t -> c.copy(backgroundImage = t.trim().ifEmpty { null }) },
        Option({ it.rowCardBackgroundBlur }, R.string.theme_card_background_blur, { it.backgroundImageBlur }) { c, t -> c.copy(backgroundImageBlur = intOf(t, 0).coerceIn(0, 25)) },
        Option({ it.rowBookInfoBackground }, R.string.theme_book_info_background, { it.bookInfoBackground }, image) { c, t -> c.copy(bookInfoBackground = t.trim().ifEmpty { null }) },
        Option({ it.rowPanelBackground }, R.string.theme_panel_background, { it.panelBackground }, image) { c, t -> c.copy(panelBackground = t.trim().ifEmpty { null }) },
        Option({ it.rowPanelBackgroundMode }, R.string.theme_panel_background_mode, { it.panelBackgroundMode }) { c, t -> c.copy(panelBackgroundMode = t.trim().ifEmpty { "crop" }) },
        Option({ it.rowCardShadow }, R.string.theme_card_shadow, { it.cardShadow }) { c, t -> c.copy(cardShadow = t.trim().toBoolean()) },
        Option({ it.rowCornerScale }, R.string.theme_corner_scale, { it.cornerScale }) { c, t -> c.copy(cornerScale = intOf(t, 100)) },
        Option({ it.rowDialogAlpha }, R.string.theme_dialog_alpha, { it.dialogAlpha }) { c, t -> c.copy(dialogAlpha = intOf(t, 100).coerceIn(0, 100)) },
        Option({ it.rowLayoutAlpha }, R.string.theme_layout_alpha, { it.uiLayoutAlpha }) { c, t -> c.copy(uiLayoutAlpha = intOf(t, 100).coerceIn(0, 100)) },
        Option({ it.rowPanelBorderAlpha }, R.string.theme_panel_border_alpha, { it.panelBorderAlpha }) { c, t -> c.copy(panelBorderAlpha = intOf(t, 0).coerceIn(0, 100)) },
        Option({ it.rowReplyFollow }, R.string.theme_reply_follow, { it.replyFollow }) { c, t -> c.copy(replyFollow = t.trim().toBoolean()) },
        Option({ it.rowSearchFollow }, R.string.theme_search_follow, { it.searchFollow }) { c, t -> c.copy(searchFollow = t.trim().toBoolean()) },
        Option({ it.rowFontScale }, R.string.theme_font_scale, { it.fontScale }) { c, t -> c.copy(fontScale = intOf(t, 100)) },
        Option({ it.rowTitleFont }, R.string.theme_title_font, { it.titleFont }, font) { c, t -> c.copy(titleFont = t.trim().ifEmpty { null }) },
        Option({ it.rowUiFont }, R.string.theme_ui_font, { it.uiFont }, font) { c, t -> c.copy(uiFont = t.trim().ifEmpty { null }) },
    )

    /**
     * Must list the title ids of exactly the colour options; a colour missing here would be shown
     * as a plain number and get no swatch.
     */
    private fun isColorOption(option: Option) = option.title in listOf(
        R.string.theme_primary, R.string.theme_accent, R.string.theme_background, R.string.theme_bottom_background,
        R.string.theme_card_color, R.string.theme_muted_color, R.string.theme_shelf_color,
        R.string.theme_tab_background_color, R.string.theme_search_field_background_color,
        R.string.theme_panel_border_color, R.string.theme_title_font_color, R.string.theme_ui_font_color
    )

    /**
     * An unset value shows the unset label; a colour is shown as eight hex digits, so 0xFF112233
     * gives "#FF112233", which parseColor accepts when the row is edited again.
     */
    private fun valueText(option: Option, config: ThemeConfig.Config): String {
        val value = option.get(config) ?: return getString(R.string.theme_option_unset)
        return if (isColorOption(option)) String.format("#%08X", value as Int) else value.toString()
    }

    private fun bindOptionRows(b: DialogThemePackageEditBinding) {
        // With no working config the rows are left as they are.
        val config = editingConfig ?: return
        options.forEach { option ->
            val row = option.row(b)
            row.tvTitle.text = getString(option.title)
            row.tvValue.text = valueText(option, config)
            // Only colour rows with a value get a swatch; any other row's background is set to
            // null, which clears an old swatch.
            row.viewSwatch.background = (option.get(config) as? Int)?.takeIf { isColorOption(option) }?.let { ColorDrawable(it) }
        }
    }

    /** The editor of [config]: four groups of rows, each row edited as text; the name on top. */
    fun createEditBinding(config: ThemeConfig.Config, entry: ThemePackageManager.Entry?): DialogThemePackageEditBinding {
        val b = DialogThemePackageEditBinding.inflate(layoutInflater)
        // The working config is stored before bindOptionRows, which reads it.
        editingConfig = config
        b.etName.setText(config.themeName)
        bindOptionRows(b)
        options.forEach { option ->
            option.row(b).root.setOnClickListener {
                // The current config is read at click time, so an edit builds on every earlier
                // edit.
                val current = editingConfig ?: return@setOnClickListener
                // Picture and font rows open the system picker instead of a text dialog; the
                // result comes back through pickFile.
                option.mime?.let { mime ->
                    pickingOption = option
                    return@setOnClickListener pickFile.launch(mime)
                }
                // An unset value starts the dialog empty instead of showing the unset label as
                // text.
                val value = option.get(current)
                showComposeTextInputDialog(
                    title = getString(option.title),
                    defaultValue = if (value == null) "" else valueText(option, current)
                ) { text ->
                    runCatching { option.set(current, text) }
                        .onSuccess {
                            // The config changes only if set succeeds; bad colour text leaves it
                            // unchanged and shows the format toast.
                            editingConfig = it
                            bindOptionRows(b)
                        }
                        .onFailure { toastOnUi(R.string.wrong_format) }
                }
            }
            // a long press takes the picture or font away
            if (option.mime != null) option.row(b).root.setOnLongClickListener {
                // Setting an empty string makes the picture or font null.
                editingConfig = editingConfig?.let { option.set(it, "") }
                bindOptionRows(b)
                true
            }
        }
        // The four buttons act as tabs: clicking one shows its group, hides the others and dims
        // the other buttons to 0.6.
        val groups = listOf(
            b.btnColorGroup to b.llColorGroup, b.btnImageGroup to b.llImageGroup,
            b.btnInterfaceGroup to b.llInterfaceGroup, b.btnFontGroup to b.llFontGroup
        )
        groups.forEach { (button, _) ->
            button.setOnClickListener {
                groups.forEach { (other, group) ->
                    group.visibility = if (other == button) View.VISIBLE else View.GONE
                    other.alpha = if (other == button) 1f else 0.6f
                }
            }
        }
        // New themes and built-in ones have nothing stored to delete, so the button is hidden.
        b.btnDelete.visibility =
            if (entry == null || entry.source == ThemePackageManager.Source.BUILTIN) View.GONE else View.VISIBLE
        return b
    }

    /** Copies the file picked for [option] to the staging folder; saving the theme copies it into the package. */
    private suspend fun storePicked(option: Option, uri: Uri, b: DialogThemePackageEditBinding) {
        runCatching {
            withContext(Dispatchers.IO) {
                // The extension comes from the MIME type, otherwise from the name's last segment
                // when it is 1 to 5 characters, otherwise it is left off.
                val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))
                    ?: uri.lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.length in 1..5 }
                // One file per option, named "picked_" plus the option's string id, so picking
                // again for the same row overwrites the earlier staged file.
                val file = File(ThemePackageManager.tempDir, "picked_${option.title}" + ext?.let { ".$it" }.orEmpty())
                // A null stream throws here, and the failure is toasted.
                contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                file.absolutePath
            }
        }.onSuccess { path ->
            editingConfig = option.set(editingConfig ?: return, path)
            bindOptionRows(b)
        }.onFailure { toastOnUi(it.localizedMessage) }
    }

    fun applyThemeEditDialogSize(dialog: AlertDialog) {
        val metrics = resources.displayMetrics
        // The dialog covers 92% of the width and 80% of the height; on a 1080 by 2400 screen that
        // is 993 by 1920 pixels.
        dialog.window?.setLayout((metrics.widthPixels * 0.92f).toInt(), (metrics.heightPixels * 0.8f).toInt())
    }

    /** The editor's texts in the fonts of the theme being edited, when it has them. */
    fun applyThemeEditFonts(b: DialogThemePackageEditBinding) {
        // A missing or unreadable font file gives null and the default fonts stay; the font is
        // applied once, when the editor opens.
        val typeface = editingConfig?.uiFont?.let { path ->
            runCatching { android.graphics.Typeface.createFromFile(path) }.getOrNull()
        } ?: return
        // Walks the whole view tree, so buttons and edit fields get the font too, as both are
        // TextViews.
        fun apply(view: View) {
            if (view is android.widget.TextView) view.typeface = typeface
            if (view is ViewGroup) for (i in 0 until view.childCount) apply(view.getChildAt(i))
        }
        apply(b.root)
    }

    fun bindThemeEditDialogActions(dialog: AlertDialog, b: DialogThemePackageEditBinding) {
        // Copied now because dismissing the dialog clears editingEntry before the save coroutine
        // runs.
        val oldEntry = editingEntry
        b.btnCancel.setOnClickListener { dialog.dismiss() }
        b.btnConfirm.setOnClickListener {
            // The name is trimmed; the mode comes from the edited entry, or from the shown mode
            // for a new theme.
            val config = (editingConfig ?: return@setOnClickListener)
                .copy(themeName = b.etName.text.toString().trim(), isNightTheme = oldEntry?.packageInfo?.isNightTheme ?: isNight)
            lifecycleScope.launch {
                // The dialog is dismissed before saving; the task receives its own entry and
                // config, so the fields the dismiss clears are no longer needed.
                dialog.dismiss()
                SaveEditedThemeTask(oldEntry, config, this@ThemeManageActivity).invoke()
            }
        }
        b.btnDelete.setOnClickListener {
            val entry = oldEntry ?: return@setOnClickListener
            // The delete task is started on the IO dispatcher with the entry and the dialog.
            lifecycleScope.launch(Dispatchers.IO) {
                DeleteEditedThemeTask(entry, dialog, this@ThemeManageActivity).invoke()
            }
        }
    }

    private fun createKit() {
        showComposeTextInputDialog(getString(R.string.appearance_kit_create), hint = getString(R.string.appearance_kit_manage)) { name ->
            lifecycleScope.launch {
                // The kit is built from the current state under the name as typed, and the list
                // reloads on success.
                runCatching { withContext(Dispatchers.IO) { AppearanceKitManager.createFromCurrent(name, this@ThemeManageActivity) } }
                    .onSuccess {
                        toastOnUi(R.string.theme_saved_local)
                        loadThemes()
                    }
                    .onFailure { toastOnUi(it.localizedMessage) }
            }
        }
    }

    private fun applyKit(kit: AppearanceKit) {
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { AppearanceKitManager.apply(this@ThemeManageActivity, kit) } }
                .onSuccess {
                    // Both overrides are cleared, so isApplied reads the stored names the kit has
                    // just set.
                    dayOverride = null
                    nightOverride = null
                    toastOnUi(R.string.appearance_kit_applied)
                    loadThemes()
                }
                .onFailure { toastOnUi(it.localizedMessage) }
        }
    }

    /**
     * The order fixes the part index used in editKitPart: 0 theme, 1 top bar, 2 bottom bar, 3
     * cover; the delete choice comes after these.
     */
    private val kitParts = listOf(
        R.string.appearance_kit_theme, R.string.appearance_kit_top_bar,
        R.string.appearance_kit_bottom_bar, R.string.appearance_kit_cover
    )

    /** The edit menu of an imported kit: a part it binds in the mode shown, or delete it (not while it is applied). */
    private fun showKitEditDialog(kit: AppearanceKit) {
        // Indexes below kitParts.size edit a part; the next index deletes the kit.
        showComposeChoiceListDialog(kit.name, kitParts.map(::getString) + getString(R.string.appearance_kit_delete)) { which ->
            if (which < kitParts.size) return@showComposeChoiceListDialog editKitPart(kit, which)
            lifecycleScope.launch {
                runCatching { withContext(Dispatchers.IO) { AppearanceKitManager.deleteImportedTheme(kit, this@ThemeManageActivity) } }
                    .onSuccess { loadThemes() }
                    .onFailure { toastOnUi(it.localizedMessage) }
            }
        }
    }

    /** Offers the packages of [part] that the kit may bind; the one picked is saved in the kit (and applied when the kit is). */
    private fun editKitPart(kit: AppearanceKit, part: Int) {
        // The mode is copied before any suspension, so switching the header while options load
        // does not change which binding is edited.
        val night = isNight
        val b = kit.binding
        lifecycleScope.launch {
            // On failure the error is toasted and the menu is not shown.
            val options = runCatching { withContext(Dispatchers.IO) { AppearanceKitManager.editableOptions(night) } }
                .onFailure { toastOnUi(it.localizedMessage) }.getOrNull() ?: return@launch
            val (refs, current) = when (part) {
                0 -> options.themePacks to if (night) b.nightTheme else b.dayTheme
                // An unset top bar is shown as "default", so the default choice is preselected.
                1 -> options.topBars to ((if (night) b.nightTopBar else b.dayTopBar) ?: "default")
                2 -> options.bottomBars to if (night) b.nightNavigationBar else b.dayNavigationBar
                else -> options.coverCollections to if (night) b.nightCoverCollection else b.dayCoverCollection
            }
            showComposeChoiceListDialog(
                getString(kitParts[part]), refs.map { it.name }, refs.indexOfFirst { it.id == current }, getString(R.string.cancel)
            ) { index ->
                // The default top bar is bound as none, as a kit made from the current state holds it.
                val id = refs[index].id.takeUnless { part == 1 && it == "default" }
                // Only the field for this part and mode changes; the rest of the binding is kept.
                val binding = when (part) {
                    0 -> if (night) b.copy(nightTheme = id) else b.copy(dayTheme = id)
                    1 -> if (night) b.copy(nightTopBar = id) else b.copy(dayTopBar = id)
                    2 -> if (night) b.copy(nightNavigationBar = id) else b.copy(dayNavigationBar = id)
                    else -> if (night) b.copy(nightCoverCollection = id) else b.copy(dayCoverCollection = id)
                }
                lifecycleScope.launch {
                    runCatching {
                        withContext(Dispatchers.IO) {
                            // The kit is stored first; it is applied again only when it is the
                            // current kit, using a copy with the new binding, since the kit object
                            // still holds the old one.
                            AppearanceKitManager.update(kit.id, binding)
                            if (kit.id == AppearanceKitManager.currentKitId()) {
                                AppearanceKitManager.apply(this@ThemeManageActivity, kit.copy(binding = binding))
                            }
                        }
                    }.onSuccess { loadThemes() }.onFailure { toastOnUi(it.localizedMessage) }
                }
            }
        }
    }
}
