package io.legado.app.help.config

import io.legado.app.R
import splitties.init.appCtx
import java.io.File

/**
 * Imports a cover collection package. When zipPayload yields no payload, the file itself is
 * imported as a plain zip. Otherwise the payload's kind decides the route. A cover collection is
 * imported under the file's base name. A theme or navigation bar package is rejected as the wrong
 * format. An unknown payload is imported as a plain zip.
 */
internal suspend fun importCoverCollectionPackage(file: File, isNight: Boolean): CoverCollectionManager.Collection {
    val payloadZip = RedAssetPackage.zipPayload(file, CoverCollectionManager.tempDir)
        ?: return CoverCollectionManager.importZipInternal(file, isNight, false, 0L).collection
    try {
        return when (RedAssetPackage.classifyZip(payloadZip)) {
            RedAssetPackage.Kind.CoverCollection ->
                CoverCollectionManager.importRedCoverCollection(payloadZip, file.nameWithoutExtension, isNight)

            RedAssetPackage.Kind.ThemeZip,
            RedAssetPackage.Kind.NavigationBar -> throw IllegalArgumentException(
                appCtx.getString(R.string.wrong_format)
            )

            RedAssetPackage.Kind.Unknown ->
                CoverCollectionManager.importZipInternal(payloadZip, isNight, false, 0L).collection
        }
    } finally {
        // The extracted payload is deleted on every route, including when an exception is thrown.
        payloadZip.delete()
    }
}
