/*
 * Zips a cover collection entry with exportZip and uploads it to cloud storage on the IO
 * dispatcher, passing its night flag and directory name.
 */
package io.legado.app.help.config

import io.legado.app.help.AppCloudStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoverCollectionManager.uploadCollection(
    entry: CoverCollectionManager.Entry,
    containerId: String,
    scope: String
) {
    withContext(Dispatchers.IO) {
        AppCloudStorage.uploadCoverCollectionPackage(
            entry.collection.isNight,
            entry.dirName,
            exportZip(entry),
            containerId,
            scope
        )
    }
}
