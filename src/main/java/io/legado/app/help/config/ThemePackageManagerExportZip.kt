/*
 * Packs a theme entry into a zip file in tempDir and returns that file. Built-in entries are
 * refused with IllegalArgumentException. Remote entries are downloaded first, outside importMutex,
 * and zipping then runs under the lock.
 */
package io.legado.app.help.config

import io.legado.app.R
import io.legado.app.utils.compress.ZipUtils
import io.legado.app.utils.getFile
import kotlinx.coroutines.sync.withLock
import splitties.init.appCtx
import java.io.File

internal class ThemePackageManagerExportZip(
    private val entry: ThemePackageManager.Entry
) {

    suspend operator fun invoke(): File {
        require(entry.source != ThemePackageManager.Source.BUILTIN) {
            appCtx.getString(R.string.theme_builtin_export_forbidden)
        }
        val local = if (entry.source == ThemePackageManager.Source.REMOTE) {
            ThemePackageManager.download(entry)
        } else {
            entry
        }
        return ThemePackageManager.importMutex.withLock {
            // Uses the folder recorded on the entry, or else derives it from the day or night flag
            // and dirName.
            val dir = local.localDir
                ?: ThemePackageManager.localDir(
                    local.packageInfo.isNightTheme,
                    local.dirName
                )
            // The zip is named after dirName, so exporting the same theme again replaces the
            // earlier archive.
            ThemePackageManager.tempDir.getFile("${local.dirName}.zip").apply {
                if (exists()) delete()
                ZipUtils.zipFile(dir, this)
            }
        }
    }

}
