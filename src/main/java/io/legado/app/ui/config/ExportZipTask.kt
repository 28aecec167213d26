/*
 * Builds a zip for an entry, then opens the activity's export file picker with that file; a
 * failure while building the zip is shown as a toast instead of propagating.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.BubblePackageManager
import io.legado.app.ui.file.HandleFileContract
import io.legado.app.utils.toastOnUi

class ExportZipTask(
    private var entry :  BubblePackageManager.Entry,
    private var activity :    BubbleManageActivity,
) {
    suspend operator fun invoke() {
        runCatching { BubblePackageManager.exportZip(entry) }
            .onSuccess { file ->
                activity.exportPackage.launch {
                    mode = HandleFileContract.EXPORT
                    // The exported file keeps the zip's own name and the application/zip MIME
                    // type.
                    fileData = HandleFileContract.FileData(file.name, file, "application/zip")
                }
            }
            .onFailure { error -> activity.toastOnUi(error.localizedMessage) }
    }
}
