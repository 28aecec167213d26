/*
 * Fetches a named cache package from cloud storage, extracts it under the app's external cache
 * within the view model's zip limits, and passes the extracted folder to the audio or chapter
 * restore routine chosen by the item's mode. The returned flag comes from a fresh check for local
 * cache after the restore, and any exception from download, extraction or restore still propagates
 * once cleanup has run.
 */
package io.legado.app.ui.book.cache

import io.legado.app.help.AppCloudStorage
import io.legado.app.utils.compress.SafeZipExtractor
import io.legado.app.utils.externalCache
import splitties.init.appCtx
import java.io.File

internal class DownloadRemoteCacheAction(
    private val zipFileName: String,
    private val item: CacheBookItem,
    private val viewModel: CacheManageViewModel,
    private val strategy: CacheSyncStrategy
) {
    suspend operator fun invoke(): Boolean {
        val tempDir = File(appCtx.externalCache, "cache_remote_import")
        tempDir.mkdirs()
        // Stripping then re-adding .zip makes names with or without the suffix map to the same
        // local file, and leftovers from an earlier run are cleared first.
        val downloadFile = File(tempDir, "${zipFileName.removeSuffix(".zip")}.zip")
        if (downloadFile.exists()) downloadFile.delete()
        val extractDir = File(tempDir, "${zipFileName.removeSuffix(".zip")}_unzipped").apply {
            if (exists()) deleteRecursively()
            mkdirs()
        }
        try {
            AppCloudStorage.downloadCachePackage(zipFileName, downloadFile)
            SafeZipExtractor.extract(downloadFile, extractDir, CacheManageViewModel.CACHE_PACKAGE_ZIP_LIMITS)
            if (item.mode == CacheManageMode.AUDIO) {
                viewModel.restoreAudioCachePackage(item.book, extractDir, strategy)
            } else {
                viewModel.restoreChapterCachePackage(item.book, extractDir, item, strategy)
            }
            return viewModel.hasRestoredLocalCache(item.book, item.mode)
        } finally {
            // Temporary download and extraction files are always removed
            downloadFile.delete()
            extractDir.deleteRecursively()
        }
    }
}
