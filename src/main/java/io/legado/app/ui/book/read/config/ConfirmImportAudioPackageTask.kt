/*
 * Imports an audio package ZIP off the main thread. On success it switches the activity to the
 * imported asset type and resets the selection and expansion state. Both outcomes end the
 * importing state, reload the list and show a toast.
 */
package io.legado.app.ui.book.read.config

import android.net.Uri

import io.legado.app.utils.toastOnUi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfirmImportAudioPackageTask(
    private val activity: ReadAloudBgmManageActivity,
    private val label: String,
    private val uri: Uri,
    private val normalized: String,
    private val replaceOld: Boolean
) {
    suspend fun execute() {
        activity.setImporting(true, "正在导入$label ZIP…")
        runCatching {
            // The import runs on IO, and runCatching routes any thrown error to the failure
            // branch.
            withContext(Dispatchers.IO) { activity.importAudioPackage(uri, normalized, replaceOld) }
        }.onSuccess { imported ->
            activity.currentAssetType = normalized
            activity.selectedIds.clear()
            activity.expandedGroupIds.clear()
            activity.expandedGroupsInitialized = false
            activity.updateAssetTabs()
            activity.notifyAudioChanged()
            activity.finishImportingAndLoad()
            activity.toastOnUi("已导入 $imported 个$label")
        }.onFailure { error ->
            activity.finishImportingAndLoad()
            activity.toastOnUi(error.localizedMessage ?: "音频包导入失败")
        }
    }
}
