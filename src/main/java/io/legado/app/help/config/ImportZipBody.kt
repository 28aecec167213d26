/*
 * Imports a plain theme zip by calling importZipInternal with 0L as its second argument.
 */
package io.legado.app.help.config

import java.io.File

internal suspend fun ThemePackageManager.importZipBody(zipFile: File): ThemePackageManager.Entry {
    val peek = peekPackage(zipFile)
    return importZipInternal(zipFile, 0L)
}
