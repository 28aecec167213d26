/*
 * Builds a shareable zip of one cover collection. A remote entry is downloaded first. Its image
 * files are then copied into a timestamped staging folder, the collection is rewritten to point at
 * them, and it is saved as collection.json beside them. The folder is zipped into tempDir, and the
 * staging folder is deleted whether zipping succeeds or fails.
 */
package io.legado.app.help.config

import io.legado.app.R
import io.legado.app.utils.FileUtils
import io.legado.app.utils.GSON
import io.legado.app.utils.compress.ZipUtils
import io.legado.app.utils.getFile
import io.legado.app.utils.normalizeFileName
import splitties.init.appCtx
import java.io.File

internal suspend fun CoverCollectionManager.Entry.exportCoverCollectionZip(): File {
    // Only a downloaded entry has local image files to copy, so a remote entry is fetched before
    // anything else.
    val exportEntry = if (source == CoverCollectionManager.Source.REMOTE) {
        CoverCollectionManager.download(this)
    } else {
        this
    }
    val exportRoot = CoverCollectionManager.tempDir.getFile(
        "export_${exportEntry.dirName}_${System.currentTimeMillis()}"
    )
    if (exportRoot.exists()) {
        FileUtils.delete(exportRoot, true)
    }
    exportRoot.mkdirs()
    val exportImagesDir = exportRoot.getFile("images").apply { mkdirs() }
    // Paths that are not regular files are dropped silently. Each kept image is stored in the
    // collection as a path relative to the zip root, "images/<name>".
    val exportedImages = exportEntry.collection.images.mapNotNull { path ->
        val file = File(path)
        if (!file.isFile) {
            null
        } else {
            // If normalizing leaves the name blank, a name is built from the timestamp and the
            // original extension.
            val name = file.name
                .normalizeFileName()
                .ifBlank { "image_${System.currentTimeMillis()}.${file.extension}" }
            val target = CoverCollectionManager.uniqueFile(exportImagesDir, name)
            file.copyTo(target, overwrite = true)
            "images/${target.name}"
        }
    }
    // With no copyable images, the export is refused and the staging folder is removed first.
    if (exportedImages.isEmpty()) {
        FileUtils.delete(exportRoot, true)
        throw IllegalArgumentException(appCtx.getString(R.string.cover_collection_no_images_to_export))
    }
    val exportCollection = exportEntry.collection.copy(images = exportedImages)
    File(exportRoot, "collection.json").writeText(GSON.toJson(exportCollection))
    // The zip is named only by dirName, so an older export with the same name is deleted. That way
    // a leftover file cannot pass the checks below.
    val zipFile = CoverCollectionManager.tempDir.getFile("${exportEntry.dirName}.zip")
    if (zipFile.exists()) {
        zipFile.delete()
    }
    val zipped = ZipUtils.zipFile(exportRoot, zipFile)
    // A false result, a missing file or an empty file all count as failure.
    if (!zipped || !zipFile.exists() || zipFile.length() <= 0L) {
        FileUtils.delete(exportRoot, true)
        throw IllegalStateException(appCtx.getString(R.string.cover_collection_export_failed_simple))
    }
    FileUtils.delete(exportRoot, true)
    return zipFile
}
