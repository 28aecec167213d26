/*
 * Builds a cloud backend for the container and returns its refreshUsage result, the Long that
 * refreshCapacity saves.
 */
package io.legado.app.ui.config

import io.legado.app.help.book.library.LibraryCloudBackend
import io.legado.app.help.book.library.LibraryContainerConfig

internal suspend fun refreshContainerUsage(config: LibraryContainerConfig): Long {
    return LibraryCloudBackend(config).refreshUsage()
}
