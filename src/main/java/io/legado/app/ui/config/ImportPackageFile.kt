/*
 * Imports a top-bar package zip file and returns the resulting entry.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig

import java.io.File

internal suspend fun importPackageFile(file: File): TopBarConfig.Entry {
    return TopBarConfig.importZip(file)
}
