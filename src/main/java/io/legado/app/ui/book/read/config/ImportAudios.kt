/*
 * Imports several picked audio files in one IO pass, skipping any file that throws, then reloads
 * the list and toasts how many were added.
 */
package io.legado.app.ui.book.read.config

import android.net.Uri

import io.legado.app.utils.toastOnUi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReadAloudBgmManageActivity.importAudios(uris: List<Uri>) {
    setImporting(true, "正在批量导入${getCurrentAssetLabel()}…")
    // The count is raised inside the IO block and read after it, so with three files where one
    // fails the toast reports 2.
    var success = 0
    runCatching {
        withContext(Dispatchers.IO) {
            // A failed file is skipped; only successful imports are counted
            uris.forEach { uri ->
                runCatching {
                    importTrack(uri)
                    success++
                }
            }
        }
    }.onSuccess {
            selectedIds.clear()
            // Change notification is skipped when nothing was imported, though the list still
            // reloads below.
            if (success > 0) {
                notifyAudioChanged()
            }
            finishImportingAndLoad()
            toastOnUi("已导入 $success 个${getCurrentAssetLabel()}")
        }.onFailure {
            finishImportingAndLoad()
            toastOnUi(it.localizedMessage ?: "批量导入失败")
        }
}
