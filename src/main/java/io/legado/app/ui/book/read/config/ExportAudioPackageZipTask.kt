/*
 * Builds the activity's audio package ZIP for one asset type and returns the file synchronously.
 */
package io.legado.app.ui.book.read.config

import java.io.File

class ExportAudioPackageZipTask(
    private val activity: ReadAloudBgmManageActivity,
    private val assetType: String
) {
    fun execute(): File = activity.buildAudioPackageZip(assetType)
}
