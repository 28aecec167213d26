/*
 * Latest cloud backup file, or null if the lookup failed.
 */
package io.legado.app.ui.main

import io.legado.app.help.AppCloudStorage
import io.legado.app.lib.cloud.CloudStorageFile

internal suspend fun lastBackupFile(): CloudStorageFile? =
    AppCloudStorage.lastBackup().getOrNull()
