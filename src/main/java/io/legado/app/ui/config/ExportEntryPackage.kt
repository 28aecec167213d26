/*
 * Builds a zip package for one top-bar entry off the main thread, then either opens the file
 * export flow with that zip or shows the error as a toast.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig
import io.legado.app.ui.file.HandleFileContract
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TopBarManageActivity.exportEntryPackage(entry: TopBarConfig.Entry) {
    // runCatching around the IO-dispatched zip build turns any exception from exportZip into the
    // failure branch instead of propagating it.
    runCatching {
        withContext(Dispatchers.IO) {
            TopBarConfig.exportZip(entry)
        }
    }
        .onSuccess { packageFile ->
            exportPackage.launch {
                mode = HandleFileContract.EXPORT
                showUploadUrl = false
                fileData = HandleFileContract.FileData(
                    packageFile.name,
                    packageFile,
                    "application/zip"
                )
            }
        }
        .onFailure { toastOnUi(it.localizedMessage) }
}
