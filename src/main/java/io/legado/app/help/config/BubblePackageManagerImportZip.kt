/*
 * Imports a bubble package zip by delegating to importZipInternal with false and a zero remote
 * timestamp.
 */
package io.legado.app.help.config

import io.legado.app.help.config.BubblePackageManager.Entry
import io.legado.app.help.config.BubblePackageManager.importZipInternal

import java.io.File

internal suspend fun importZip(zipFile: File): Entry {
    return importZipInternal(zipFile, false, 0L)
}
