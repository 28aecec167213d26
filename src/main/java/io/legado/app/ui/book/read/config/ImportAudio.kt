/*
 * Imports one picked audio file for the current asset type on the IO dispatcher, then clears the
 * selection, refreshes the list and toasts the result.
 */
package io.legado.app.ui.book.read.config

import android.net.Uri

import io.legado.app.utils.toastOnUi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReadAloudBgmManageActivity.importAudio(uri: Uri) {
    setImporting(true, "正在导入${getCurrentAssetLabel()}…")
    runCatching {
        withContext(Dispatchers.IO) { importTrack(uri) }
    }.onSuccess {
            selectedIds.clear()
            notifyAudioChanged()
            finishImportingAndLoad()
            toastOnUi("导入完成")
        }.onFailure {
            // On failure, the same finishing reload still runs, and the toast shows the exception
            // message or a fallback when that message is null.
            finishImportingAndLoad()
            toastOnUi(it.localizedMessage ?: "导入失败")
        }
}
