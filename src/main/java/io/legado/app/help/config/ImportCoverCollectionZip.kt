package io.legado.app.help.config

import java.io.File

/**
 * Imports a plain zip through importZipInternal and returns only the resulting collection.
 */
private suspend fun importCoverCollectionZip(zipFile: File, isNight: Boolean): CoverCollectionManager.Collection {
    return CoverCollectionManager.importZipInternal(zipFile, isNight, false, 0L).collection
}
