package io.legado.app.ui.file

import java.io.File
import java.util.Locale

/**
 * Checks only the name, so a plain file ".backup" matches too.
 */
private fun File.isHiddenWorkspaceBackupDir(): Boolean {
    val hiddenWorkspaceBackupDirNames = setOf(".backup", ".backups")
    // Case-insensitive; Locale.ROOT keeps Turkish-locale "I" from breaking ".BACKUP" matching.
    return name.lowercase(Locale.ROOT) in hiddenWorkspaceBackupDirNames
}
