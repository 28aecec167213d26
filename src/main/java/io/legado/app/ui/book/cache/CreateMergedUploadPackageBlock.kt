/*
 * Builds the zip for cloud upload by merging the remote package with the local cache. It downloads
 * the named package and extracts it within the package size limits. It then copies the payload
 * into a fresh local folder, lets the view model merge the book's local audio or chapter cache on
 * top, and zips that folder. The audio and chapter modes differ only in the manifest file name
 * used to find the payload root and in which merge call runs. The returned zip stays on disk,
 * while the intermediate files are removed in finally.
 */
package io.legado.app.ui.book.cache

import io.legado.app.R
import io.legado.app.help.AppCloudStorage
import io.legado.app.utils.externalCache
import io.legado.app.utils.compress.SafeZipExtractor
import io.legado.app.utils.compress.ZipUtils
import java.io.File
import kotlin.text.removeSuffix
import splitties.init.appCtx

internal class CreateMergedUploadPackageBlock(
    private val zipFileName: String,
    private val item: CacheBookItem,
    private val viewModel: CacheManageViewModel
) {
    // Downloads the remote package, merges local cache into it and zips the result
    suspend operator fun invoke(): File {
        val tempDir = File(appCtx.externalCache, "cache_merge_upload").apply { mkdirs() }
        val remoteZip = File(tempDir, "${zipFileName.removeSuffix(".zip")}_remote.zip")
        if (remoteZip.exists()) {
            remoteZip.delete()
        }
        val remoteDir = File(tempDir, "${zipFileName.removeSuffix(".zip")}_remote")
        if (remoteDir.exists()) {
            remoteDir.deleteRecursively()
        }
        remoteDir.mkdirs()
        // A timestamp keeps this working folder distinct. The remote paths are fixed per package
        // name and are cleared before use.
        val localDir = File(tempDir, "${zipFileName.removeSuffix(".zip")}_merged_${System.currentTimeMillis()}")
        if (localDir.exists()) {
            localDir.deleteRecursively()
        }
        localDir.mkdirs()
        val mergedZip = File(tempDir, "${zipFileName.removeSuffix(".zip")}_merged.zip")
        if (mergedZip.exists()) {
            mergedZip.delete()
        }
        try {
            AppCloudStorage.downloadCachePackage(zipFileName, remoteZip)
            SafeZipExtractor.extract(remoteZip, remoteDir, CacheManageViewModel.CACHE_PACKAGE_ZIP_LIMITS)
            if (item.mode == CacheManageMode.AUDIO) {
                val remotePayloadRoot = viewModel.resolveCachePayloadDir(
                    remoteDir,
                    "manifest.json"
                )
                // Remote contents are copied in before the local merge, so the merge works on top
                // of them.
                viewModel.copyDirectoryContents(remotePayloadRoot, localDir, overwrite = true)
                viewModel.mergeAudioLocalIntoPackage(item.book, localDir)
            } else {
                val remotePayloadRoot = viewModel.resolveCachePayloadDir(
                    remoteDir,
                    "cache_manifest.json"
                )
                viewModel.copyDirectoryContents(remotePayloadRoot, localDir, overwrite = true)
                viewModel.mergeChapterLocalIntoPackage(item.book, localDir)
            }
            if (!ZipUtils.zipFile(localDir, mergedZip) || !mergedZip.exists() || mergedZip.length() <= 0L) {
                throw IllegalStateException(viewModel.context.getString(R.string.cache_manage_pack_failed))
            }
            return mergedZip
        } finally {
            remoteZip.delete()
            remoteDir.deleteRecursively()
            localDir.deleteRecursively()
        }
    }
}
