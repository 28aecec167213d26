package io.legado.app.ui.config

import android.content.Context
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.lib.cloud.S3Container
import io.legado.app.ui.book.cache.WebDavTaskQueue
import io.legado.app.ui.book.cache.WebDavTaskStatus
import io.legado.app.ui.book.cache.WebDavTaskType
import io.legado.app.ui.file.HandleFileContract
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * A package's ⋮ menu: download when it is in the cloud; upload (with a container) and export when
 * it is on this device (export where there is one); then the deletes that apply to it (null ones are left out).
 */
internal fun Context.packageMenuActions(
    local: Boolean,
    remote: Boolean,
    hasContainer: Boolean,
    download: () -> Unit,
    upload: () -> Unit,
    export: (() -> Unit)?,
    vararg deletes: Pair<Int, () -> Unit>?,
): List<AppManagementMenuAction> = buildList {
    if (remote) add(AppManagementMenuAction(getString(R.string.package_download), onClick = download))
    if (local && hasContainer) add(AppManagementMenuAction(getString(R.string.upload_to_remote), onClick = upload))
    if (local && export != null) add(AppManagementMenuAction(getString(R.string.export), onClick = export))
    deletes.filterNotNull().forEach { (title, onClick) -> add(AppManagementMenuAction(getString(title), onClick = onClick)) }
}

/** Where a package is (built in, on this device, in the cloud, on both), from its source's name. */
internal fun Context.packageSourceText(source: Enum<*>): String = getString(
    when (source.name) {
        "BUILTIN" -> R.string.package_source_builtin
        "LOCAL" -> R.string.package_source_local
        "REMOTE" -> R.string.package_source_remote
        else -> R.string.package_source_both
    }
)

/** Picks one of [containers] (the one of [currentId] marked) for [onChosen]; none is toasted. */
internal fun Context.chooseCloudContainer(containers: List<S3Container>, currentId: String, onChosen: (String) -> Unit) {
    if (containers.isEmpty()) {
        toastOnUi(R.string.cloud_container_none)
        return
    }
    showComposeChoiceListDialog(
        getString(R.string.cloud_container_title),
        containers.map { it.name.ifBlank { it.bucket } },
        containers.indexOfFirst { it.id == currentId }
    ) { onChosen(containers[it].id) }
}

/** How many [type] tasks wait or run, as the sync summary says it. */
internal fun Context.syncQueuedText(type: WebDavTaskType): String = getString(
    R.string.theme_sync_queued,
    WebDavTaskQueue.tasks.value.values.count {
        it.type == type && (it.status == WebDavTaskStatus.PENDING || it.status == WebDavTaskStatus.RUNNING)
    }
)

/** Copies [uri] into [file] and hands it to [import] off the main thread, then [onSuccess]; a failure is toasted. */
internal fun <T> AppCompatActivity.importPackageFrom(uri: Uri, file: File, import: suspend (File) -> T, onSuccess: (T) -> Unit) {
    lifecycleScope.launch {
        runCatching {
            withContext(Dispatchers.IO) {
                contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                try {
                    import(file)
                } finally {
                    file.delete()
                }
            }
        }.onSuccess(onSuccess).onFailure { toastOnUi(it.localizedMessage) }
    }
}

/** A file picker whose chosen document goes to [import]. */
internal fun AppCompatActivity.registerImport(import: suspend (Uri) -> Unit) =
    registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let { lifecycleScope.launch { import(it) } } }

/** The export of a package file: a saved one is toasted. */
internal fun AppCompatActivity.registerPackageExport() =
    registerForActivityResult(HandleFileContract()) { if (it.uri != null) toastOnUi(R.string.theme_zip_exported) }

/** [show]s the [local] list at once and, while a container is chosen, the [merged] one when the cloud answers. */
internal fun <E> AppCompatActivity.loadPackageList(
    cloudContainerId: () -> String, local: suspend () -> E, merged: suspend () -> E, show: (E) -> Unit
) = lifecycleScope.launch {
    show(withContext(Dispatchers.IO) { local() })
    if (cloudContainerId().isEmpty()) return@launch
    runCatching { withContext(Dispatchers.IO) { merged() } }
        .onSuccess(show)
        .onFailure { if (it !is CancellationException) toastOnUi(it.localizedMessage) }
}

/** The ⋮ entry that asks for a new name (from [name]) and hands it to [rename]. */
internal fun AppCompatActivity.renameMenuAction(name: String, rename: suspend (String) -> Unit) =
    AppManagementMenuAction(getString(R.string.advanced_rename)) {
        showComposeTextInputDialog(title = getString(R.string.advanced_rename), defaultValue = name) { lifecycleScope.launch { rename(it) } }
    }
