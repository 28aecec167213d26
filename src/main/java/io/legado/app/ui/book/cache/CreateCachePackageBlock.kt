/*
 * Packs one book's cache into a zip under the external cache's cache_package folder and returns
 * that zip. Audio books are handed to the view model's audio packer once the target name is
 * chosen. Other books need a non-empty cache directory and a manifest with at least one cached
 * chapter. Each failed check throws IllegalStateException with a localized message.
 */
package io.legado.app.ui.book.cache

import io.legado.app.R
import io.legado.app.data.entities.Book
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.isAudio
import io.legado.app.utils.externalCache
import io.legado.app.utils.normalizeFileName
import io.legado.app.utils.compress.ZipUtils
import java.io.File
import splitties.init.appCtx

internal class CreateCachePackageBlock(
    private val book: Book,
    private val viewModel: CacheManageViewModel
) {
    operator fun invoke(): File {
        val cacheDir = BookHelp.getCacheDir(book)
        val tempDir = File(appCtx.externalCache, "cache_package").also { it.mkdirs() }
        val rawName =
            "${book.name}_${book.author}_${System.currentTimeMillis()}".normalizeFileName()
        // If normalizeFileName leaves a blank name, a timestamped name is used instead, so the zip
        // is never named just ".zip".
        val safeName = rawName.takeIf { it.isNotBlank() } ?: "cache_${System.currentTimeMillis()}"
        val targetFile = File(tempDir, "$safeName.zip")
        if (targetFile.exists()) {
            targetFile.delete()
        }
        if (book.isAudio) {
            return viewModel.createAudioCachePackage(book, cacheDir, tempDir, safeName, targetFile)
        }
        if (!cacheDir.exists() || cacheDir.listFiles().isNullOrEmpty()) {
            throw IllegalStateException(viewModel.context.getString(R.string.cache_manage_no_cache))
        }
        val manifest = viewModel.refreshManifest(book)
            ?: throw IllegalStateException(viewModel.context.getString(R.string.cache_manage_manifest_missing))
        if (manifest.cachedChapterCount <= 0) {
            throw IllegalStateException(viewModel.context.getString(R.string.cache_manage_no_cache))
        }
        // Success needs a true return and also a non-empty file on disk.
        if (!ZipUtils.zipFile(cacheDir, targetFile) || !targetFile.exists() || targetFile.length() <= 0L) {
            throw IllegalStateException(viewModel.context.getString(R.string.cache_manage_pack_failed))
        }
        return targetFile
    }
}
