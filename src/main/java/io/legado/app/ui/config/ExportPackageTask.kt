/*
 * Returns the File that TopBarConfig.exportZip builds for one entry; the class is private to this
 * file.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig
import java.io.File

private class ExportPackageTask(
    private val entry: TopBarConfig.Entry
) {
    suspend operator fun invoke(): File {
        return TopBarConfig.exportZip(entry)
    }
}
