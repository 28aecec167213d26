/*
 * Manages audio files stored under filesDir/readAloudAudio/<type> and their rows in
 * appDb.readAloudBgmDao, for the asset type selected in the tab row. Compose reads only the
 * mutableStateOf fields. The plain fields currentAssetType and selectedIds are the working copies,
 * and load(), updateAssetTabs() and toggleSelected() publish them into state after each change.
 * Imports, exports and edits run on lifecycleScope coroutines, with file and database work on
 * Dispatchers.IO; several go through task and saver classes that receive the activity. Switching
 * type clears the selection and the expanded groups, then reloads.
 */
package io.legado.app.ui.book.read.config

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.ReadAloudBgmGroup
import io.legado.app.data.entities.ReadAloudBgmTrack
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * The read-aloud audio library, one tab per asset type (background music, sound effects): groups
 * (create, rename, delete: their tracks stay, out of any group) holding tracks (delete with their
 * files, move to a group, tags, volume). Audio files are imported one or many at a time, or as a
 * ZIP package of a type (optionally replacing its old tracks); a type is exported as a ZIP.
 */
class ReadAloudBgmManageActivity : AppCompatActivity() {

    /**
     * Starts at the first type's id. Imports and exports read it when they run, so
     * confirmImportPackage captures it before its dialog opens.
     */
    var currentAssetType = ASSET_TYPES.first().first
    /**
     * Ids of the checked tracks; every change must be followed by publishing them to
     * selectionState for the screen to update.
     */
    val selectedIds = mutableSetOf<Long>()
    /**
     * Filled with every group id on the first load after start or after a type switch.
     */
    val expandedGroupIds = mutableSetOf<Long>()
    /**
     * Reset by switchAssetType so that the next load marks that type's groups as expanded.
     */
    var expandedGroupsInitialized = false
    private val groupsState = mutableStateOf(emptyList<ReadAloudBgmGroup>())
    private val tracksState = mutableStateOf(emptyList<ReadAloudBgmTrack>())
    private val selectionState = mutableStateOf(emptySet<Long>())
    private val assetTypeState = mutableStateOf(currentAssetType)
    /**
     * Holds the progress message while an import runs; null hides the message line.
     */
    private val importingState = mutableStateOf<String?>(null)

    /**
     * The list is empty when the picker is cancelled; a single file goes to importAudio and
     * several go to importAudios.
     */
    private val importAudioFiles = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        when (uris.size) {
            0 -> Unit
            1 -> lifecycleScope.launch { importAudio(uris.first()) }
            else -> lifecycleScope.launch { importAudios(uris) }
        }
    }
    /**
     * The uri is null when the picker is cancelled.
     */
    private val importZipFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { confirmImportPackage(it) }
    }
    /**
     * The suggested file name is passed when the picker is launched, and the result is the chosen
     * destination.
     */
    private val exportZipFile = registerForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        uri?.let { exportPackage(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.read_aloud_bgm_manage)
        setContent { LegadoComposeTheme { Screen() } }
        // The first load runs once the screen content is set.
        lifecycleScope.launch { load() }
    }

    /**
     * first throws when currentAssetType is not in ASSET_TYPES; switchAssetType is only called
     * with ids taken from that list.
     */
    fun getCurrentAssetLabel(): String = ASSET_TYPES.first { it.first == currentAssetType }.second

    /** Reads the current type's groups and tracks and shows them. */
    suspend fun load() {
        // Groups are sorted with BuildRowsSortOrderComparator wrapped in
        // BuildRowsThenByIdComparator; tracks keep the order loadData returns.
        val (groups, tracks) = withContext(Dispatchers.IO) { loadData() }
        groupsState.value = groups.sortedWith(BuildRowsThenByIdComparator(BuildRowsSortOrderComparator()))
        tracksState.value = tracks
        // Only on the first load of a type; later loads leave the set as it is, so groups created
        // afterwards are not added.
        if (!expandedGroupsInitialized) {
            expandedGroupIds.addAll(groups.map { it.id })
            expandedGroupsInitialized = true
        }
        // Publishes the selection again so the screen matches selectedIds after a reload.
        selectionState.value = selectedIds.toSet()
    }

    /** Tells read-aloud that the library changed. */
    fun notifyAudioChanged() {
        // The posted value is the type id, so listeners can tell which library changed.
        LiveEventBus.get<String>(EVENT_AUDIO_CHANGED).post(currentAssetType)
    }

    fun setImporting(importing: Boolean, message: String) {
        importingState.value = if (importing) message else null
    }

    suspend fun finishImportingAndLoad() {
        setImporting(false, "")
        load()
    }

    fun updateAssetTabs() {
        assetTypeState.value = currentAssetType
    }

    /**
     * Creates the type's folder if it is missing on every call; the type id becomes the folder
     * name.
     */
    private fun audioDir(assetType: String) = File(filesDir, "readAloudAudio/$assetType").apply { mkdirs() }

    /** Copies the picked audio file into the library and adds it as a track of the current type. */
    fun importTrack(uri: Uri) {
        // Only the last path segment of the display name is kept. A blank name, "." or ".."
        // becomes "audio", so the copy always lands as a file directly inside the type folder.
        val name = displayName(uri).substringAfterLast('/').takeIf { it.isNotBlank() && it != "." && it != ".." } ?: "audio"
        val file = uniqueFile(audioDir(currentAssetType), name)
        // The file is written before its row is inserted. A null stream from the provider throws,
        // and then no row is added.
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        appDb.readAloudBgmDao.insertTrack(
            ReadAloudBgmTrack(assetType = currentAssetType, filePath = file.path, updatedTime = System.currentTimeMillis())
        )
    }

    /**
     * Adds each audio file of the ZIP as a track of [assetType] ([replaceOld] first removes the
     * type's tracks and their files); a folder in the ZIP becomes the tracks' group. Returns the
     * number imported.
     */
    fun importAudioPackage(uri: Uri, assetType: String, replaceOld: Boolean): Int {
        val dao = appDb.readAloudBgmDao
        if (replaceOld) {
            val old = dao.enabledTracksByType(assetType)
            // A file that fails to delete is ignored; its row is removed anyway.
            old.forEach { runCatching { File(it.filePath).delete() } }
            dao.deleteTracks(old.map { it.id })
        }
        // Groups are looked up by name and the map grows as groups are created, so all entries
        // under one folder share a single new group.
        val groups = dao.groupsByType(assetType).associateBy { it.name }.toMutableMap()
        var count = 0
        ZipInputStream(contentResolver.openInputStream(uri)!!).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                // Only the part after the last slash becomes the file name.
                val name = entry.name.substringAfterLast('/')
                // Directories are skipped, and so are files whose lower-cased extension is not in
                // AUDIO_EXTENSIONS. For example, "music/Rain.MP3" passes, while "readme.txt" or a
                // name without a dot is skipped.
                if (entry.isDirectory || name.substringAfterLast('.', "").lowercase() !in AUDIO_EXTENSIONS) continue
                // Takes the innermost folder: "a/b/c.mp3" gives "b", and "c.mp3" gives "", which
                // means no group (groupId 0).
                val folder = entry.name.substringBeforeLast('/', "").substringAfterLast('/')
                val groupId = if (folder.isEmpty()) 0L else groups.getOrPut(folder) {
                    val now = System.currentTimeMillis()
                    val group = ReadAloudBgmGroup(
                        assetType = assetType, name = folder,
                        sortOrder = (dao.maxGroupOrderByType(assetType) ?: 0) + 1, createdTime = now, updatedTime = now,
                    )
                    // The stored copy carries the id returned by insertGroup, so later entries in
                    // the same folder reuse it.
                    group.copy(id = dao.insertGroup(group))
                }.id
                val file = uniqueFile(audioDir(assetType), name)
                // Copying from the ZipInputStream reads only the current entry's bytes.
                file.outputStream().use { zip.copyTo(it) }
                dao.insertTrack(
                    ReadAloudBgmTrack(groupId = groupId, assetType = assetType, filePath = file.path, updatedTime = System.currentTimeMillis())
                )
                // Counts only entries that were written and inserted; skipped entries do not
                // count.
                count++
            }
        }
        return count
    }

    /** A ZIP of the type's tracks, each under its group's folder (none for tracks in no group). */
    fun buildAudioPackageZip(assetType: String): File {
        // Maps group id to name for folder lookup; tracks whose groupId is not in the map go to
        // the ZIP root.
        val groups = appDb.readAloudBgmDao.groupsByType(assetType).associate { it.id to it.name }
        // Uses a fixed name in cacheDir, so each export of a type overwrites the previous file.
        val zipFile = File(cacheDir, "$assetType.zip")
        ZipOutputStream(zipFile.outputStream()).use { zip ->
            val names = mutableSetOf<String>()
            appDb.readAloudBgmDao.enabledTracksByType(assetType).forEach { track ->
                val file = File(track.filePath).takeIf { it.isFile } ?: return@forEach
                val folder = groups[track.groupId]?.let { "$it/" }.orEmpty()
                val entryName = "$folder${file.name}"
                // ZipOutputStream rejects duplicate entry names, so when two tracks in the same
                // folder share a file name, only the first is written.
                if (!names.add(entryName)) return@forEach
                zip.putNextEntry(ZipEntry(entryName))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return zipFile
    }

    /**
     * Builds the ZIP on IO through the export task, then copies it into the chosen document. Any
     * failure, including a null output stream, shows its message in a toast.
     */
    private fun exportPackage(uri: Uri) {
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    val zip = ExportAudioPackageZipTask(this@ReadAloudBgmManageActivity, currentAssetType).execute()
                    contentResolver.openOutputStream(uri)!!.use { out -> zip.inputStream().use { it.copyTo(out) } }
                }
            }.onSuccess { toastOnUi(R.string.read_aloud_bgm_exported) }
                .onFailure { toastOnUi(it.localizedMessage) }
        }
    }

    /**
     * The label and type are captured before the dialog, so switching tabs while it is open does
     * not change the import target. Choice 1 means replacing the old tracks.
     */
    private fun confirmImportPackage(uri: Uri) {
        val label = getCurrentAssetLabel()
        val assetType = currentAssetType
        showComposeChoiceListDialog(
            title = getString(R.string.read_aloud_bgm_import_zip),
            optionLabels = listOf(getString(R.string.read_aloud_bgm_keep_old), getString(R.string.read_aloud_bgm_replace_old)),
            negativeText = getString(R.string.cancel),
        ) { choice ->
            lifecycleScope.launch {
                ConfirmImportAudioPackageTask(this@ReadAloudBgmManageActivity, label, uri, assetType, choice == 1).execute()
            }
        }
    }

    /**
     * Clears the selection and the expanded groups of the previous type before publishing the tab
     * and reloading.
     */
    private fun switchAssetType(assetType: String) {
        currentAssetType = assetType
        selectedIds.clear()
        expandedGroupIds.clear()
        expandedGroupsInitialized = false
        updateAssetTabs()
        lifecycleScope.launch { load() }
    }

    /**
     * A null group means creating a new one. Blank names are ignored, and other names are trimmed
     * before saving.
     */
    private fun editGroup(group: ReadAloudBgmGroup?) {
        showComposeTextInputDialog(
            title = getString(if (group == null) R.string.read_aloud_bgm_new_group else R.string.read_aloud_bgm_rename),
            defaultValue = group?.name,
        ) { name ->
            if (name.isBlank()) return@showComposeTextInputDialog
            // The saver receives the IO coroutine scope it runs in.
            lifecycleScope.launch(Dispatchers.IO) { ReadAloudBgmGroupSaver(group, name.trim(), this@ReadAloudBgmManageActivity).save(this) }
        }
    }

    private fun deleteGroup(group: ReadAloudBgmGroup) {
        showComposeChoiceListDialog(
            title = getString(R.string.read_aloud_bgm_delete_group, group.name),
            optionLabels = listOf(getString(R.string.speak_engine_delete)),
            negativeText = getString(R.string.cancel),
        ) {
            lifecycleScope.launch(Dispatchers.IO) { ConfirmDeleteGroupTask(group, this@ReadAloudBgmManageActivity).execute(this) }
        }
    }

    private fun deleteSelected() {
        // The ids are snapshotted before the dialog, so the count in the title matches what gets
        // deleted.
        val ids = selectedIds.toList()
        showComposeChoiceListDialog(
            title = getString(R.string.read_aloud_bgm_delete_tracks, ids.size),
            optionLabels = listOf(getString(R.string.speak_engine_delete)),
            negativeText = getString(R.string.cancel),
        ) {
            lifecycleScope.launch(Dispatchers.IO) { ConfirmDeleteTracksTask(ids, this@ReadAloudBgmManageActivity).execute(this) }
        }
    }

    /**
     * Option 0 is "no group", which is groupId 0, and option i maps to groups[i - 1]. The group
     * list is snapshotted when the dialog opens.
     */
    private fun moveSelected() {
        val ids = selectedIds.toList()
        val groups = groupsState.value
        showComposeChoiceListDialog(
            title = getString(R.string.read_aloud_bgm_move),
            optionLabels = listOf(getString(R.string.read_aloud_bgm_no_group)) + groups.map { it.name },
            negativeText = getString(R.string.cancel),
        ) { index ->
            lifecycleScope.launch(Dispatchers.IO) { moveTracks(ids, if (index == 0) 0L else groups[index - 1].id) }
        }
    }

    private fun editTags(track: ReadAloudBgmTrack) {
        showComposeTextInputDialog(getString(R.string.read_aloud_bgm_tags), defaultValue = track.tags) { tags ->
            lifecycleScope.launch(Dispatchers.IO) { ReadAloudBgmTagsSaver(track, tags.trim(), this@ReadAloudBgmManageActivity).save(this) }
        }
    }

    /**
     * Volume is edited as a whole percent, so 0.75 shows as "75". Input that is not an integer is
     * ignored, and the saver receives the integer.
     */
    private fun editVolume(track: ReadAloudBgmTrack) {
        showComposeTextInputDialog(getString(R.string.read_aloud_bgm_volume), defaultValue = (track.volume * 100).toInt().toString()) { text ->
            val value = text.trim().toIntOrNull() ?: return@showComposeTextInputDialog
            lifecycleScope.launch(Dispatchers.IO) { ReadAloudBgmVolumeSaver(track, value, this@ReadAloudBgmManageActivity).save(this) }
        }
    }

    private fun toggleSelected(track: ReadAloudBgmTrack) {
        // remove returns false when the id was not selected, and then it is added instead, which
        // toggles the id.
        if (!selectedIds.remove(track.id)) selectedIds.add(track.id)
        selectionState.value = selectedIds.toSet()
    }

    @Composable
    private fun Screen() {
        // Reading the state values here subscribes the composable, so assigning them elsewhere
        // recomposes it.
        val groups = groupsState.value
        val tracks = tracksState.value
        val selection = selectionState.value
        Column(Modifier.fillMaxSize()) {
            TabRow(selectedTabIndex = ASSET_TYPES.indexOfFirst { it.first == assetTypeState.value }) {
                ASSET_TYPES.forEach { (type, label) ->
                    Tab(selected = type == assetTypeState.value, onClick = { switchAssetType(type) }, text = { Text(label) })
                }
            }
            FlowRow(Modifier.padding(horizontal = 8.dp)) {
                TextButton(onClick = { editGroup(null) }) { Text(getString(R.string.read_aloud_bgm_new_group)) }
                TextButton(onClick = { importAudioFiles.launch(arrayOf("audio/*")) }) { Text(getString(R.string.read_aloud_bgm_import)) }
                TextButton(onClick = { importZipFile.launch(arrayOf("application/zip")) }) { Text(getString(R.string.read_aloud_bgm_import_zip)) }
                TextButton(onClick = { exportZipFile.launch("${getCurrentAssetLabel()}.zip") }) { Text(getString(R.string.read_aloud_bgm_export_zip)) }
            }
            importingState.value?.let { Text(it, Modifier.padding(horizontal = 16.dp)) }
            if (selection.isNotEmpty()) {
                Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(getString(R.string.read_aloud_bgm_selected, selection.size), Modifier.weight(1f).padding(start = 8.dp))
                    TextButton(onClick = { moveSelected() }) { Text(getString(R.string.read_aloud_bgm_move)) }
                    TextButton(onClick = { deleteSelected() }) { Text(getString(R.string.speak_engine_delete)) }
                }
            }
            LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
                // The null section holds tracks with no group. It comes first and appears only
                // when it has tracks, while every group appears even when empty.
                val sections = listOf<ReadAloudBgmGroup?>(null) + groups
                sections.forEach { group ->
                    val groupTracks = tracks.filter { it.groupId == (group?.id ?: 0L) }
                    if (group == null && groupTracks.isEmpty()) return@forEach
                    // The group: and track: prefixes keep group and track keys distinct, since
                    // both are built from numeric ids.
                    item(key = "group:${group?.id ?: 0}") {
                        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                group?.name ?: getString(R.string.read_aloud_bgm_no_group),
                                Modifier.weight(1f), fontWeight = FontWeight.Bold, fontSize = 16.sp,
                            )
                            if (group != null) {
                                TextButton(onClick = { editGroup(group) }) { Text(getString(R.string.read_aloud_bgm_rename)) }
                                TextButton(onClick = { deleteGroup(group) }) { Text(getString(R.string.speak_engine_delete)) }
                            }
                        }
                    }
                    groupTracks.forEach { track ->
                        item(key = "track:${track.id}") {
                            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(checked = track.id in selection, onCheckedChange = { toggleSelected(track) })
                                Column(Modifier.weight(1f)) {
                                    Text(File(track.filePath).name, fontSize = 15.sp)
                                    // A blank tag list shows a dash; the volume shows as a whole
                                    // percent.
                                    Text("${track.tags.ifBlank { "—" }} · ${(track.volume * 100).toInt()}%", fontSize = 12.sp)
                                }
                                TextButton(onClick = { editTags(track) }) { Text(getString(R.string.read_aloud_bgm_tags)) }
                                TextButton(onClick = { editVolume(track) }) { Text(getString(R.string.read_aloud_bgm_volume)) }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the provider for DISPLAY_NAME. A failed query or an empty cursor falls back to the
     * uri's last segment, and then to "audio".
     */
    private fun displayName(uri: Uri): String =
        runCatching {
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/') ?: "audio"

    /**
     * Adds "(n)" before the extension until the name is free. For example, "rain.mp3" becomes
     * "rain(1).mp3" and then "rain(2).mp3"; "rain" without an extension becomes "rain(1)" because
     * removeSuffix drops the trailing dot.
     */
    private fun uniqueFile(dir: File, name: String): File {
        var file = File(dir, name)
        var i = 1
        while (file.exists()) file = File(dir, "${name.substringBeforeLast('.')}($i).${name.substringAfterLast('.', "")}".removeSuffix("."))
            .also { i++ }
        return file
    }

    companion object {
        /** The asset types and their labels. */
        val ASSET_TYPES = listOf("bgm" to "背景音乐", "effect" to "音效")
        /**
         * The LiveEventBus key that notifyAudioChanged posts to.
         */
        const val EVENT_AUDIO_CHANGED = "readAloudAudioChanged"
        /**
         * Lower-case only; importAudioPackage lower-cases each extension before checking it
         * against this set.
         */
        private val AUDIO_EXTENSIONS = setOf("mp3", "wav", "ogg", "m4a", "aac", "flac", "opus")
    }
}
