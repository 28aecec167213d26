/*
 * Imports a package file through NavigationBarIconConfig.importPackage and returns the resulting
 * entry; any exception reaches the caller.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig

import java.io.File

class ImportPackageTask(
    private val file: File
) {
    suspend fun run(): NavigationBarIconConfig.Entry {
        return NavigationBarIconConfig.importPackage(file)
    }
}
