/*
 * Builds a template zip on the IO dispatcher, then passes the file to the exportTemplate launcher
 * in export mode; errors show as a toast.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ShareNoteTemplateManager
import io.legado.app.ui.file.HandleFileContract
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ShareNoteTemplateManageActivity.exportZipAndShare(entry: ShareNoteTemplateManager.Entry) {
    runCatching {
        withContext(Dispatchers.IO) {
            ShareNoteTemplateManager.exportZip(entry)
        }
    }.onSuccess { file ->
        exportTemplate.launch {
            mode = HandleFileContract.EXPORT
            // The suggested file name is safeFileName applied to the template's meta name, with
            // .zip appended.
            fileData = HandleFileContract.FileData(
                safeFileName(entry.meta.name) + ".zip",
                file,
                "application/zip"
            )
        }
    }.onFailure {
        toastOnUi(it.localizedMessage ?: "导出失败")
    }
}
