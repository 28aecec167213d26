/*
 * Zips an entry's local folder into a temp file named after its dirName and returns it; built-in
 * entries are refused with IllegalArgumentException.
 */
package io.legado.app.help.config

import io.legado.app.help.config.BubblePackageManager.Entry
import io.legado.app.help.config.BubblePackageManager.Source
import io.legado.app.help.config.BubblePackageManager.localDir
import io.legado.app.help.config.BubblePackageManager.tempDir
import io.legado.app.utils.getFile
import io.legado.app.utils.compress.ZipUtils

import java.io.File

internal suspend fun exportZip(entry: Entry): File {
    require(entry.source != Source.BUILTIN) { "内置气泡不可导出" }
    // Uses the folder derived from dirName when the entry has no localDir.
    val dir = entry.localDir ?: localDir(entry.dirName)
    val zipFile = tempDir.getFile("${entry.dirName}.zip")
    // Removes an earlier zip of the same name, so the exists and length checks below cannot pass
    // on a stale file.
    if (zipFile.exists()) zipFile.delete()
    check(ZipUtils.zipFile(dir, zipFile) && zipFile.exists() && zipFile.length() > 0L) {
        "气泡导出失败"
    }
    return zipFile
}
