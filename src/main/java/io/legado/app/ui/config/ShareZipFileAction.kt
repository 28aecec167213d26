/*
 * Exports a bubble package entry to a zip file and shares it as application/zip; if the export
 * throws, the error's localized message is shown as a toast.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.BubblePackageManager
import io.legado.app.utils.share
import io.legado.app.utils.toastOnUi

internal class ShareZipFileAction(
    private val entry: BubblePackageManager.Entry,
    private val activity: BubbleManageActivity,
) {

    suspend operator fun invoke() {
        runCatching {
            // No dispatcher switch happens here, so the export runs in the caller's context.
            BubblePackageManager.exportZip(entry)
        }.onSuccess { file ->
            activity.share(file, "application/zip")
        }.onFailure { err ->
            activity.toastOnUi(err.localizedMessage)
        }
    }
}
