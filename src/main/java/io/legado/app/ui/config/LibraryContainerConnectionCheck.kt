/*
 * Builds a cloud backend from the given config and suspends on its check call.
 */
package io.legado.app.ui.config

import io.legado.app.help.book.library.LibraryCloudBackend
import io.legado.app.help.book.library.LibraryContainerConfig

internal suspend fun checkLibraryConnection(config: LibraryContainerConfig) {
    LibraryCloudBackend(config).check()
}
