/*
 * Suspending restore step that passes the chosen backup name to AppCloudStorage.restore.
 */
package io.legado.app.ui.config

import io.legado.app.help.AppCloudStorage

internal suspend fun restoreWebDavTask(name: String) {
    AppCloudStorage.restore(name)
}
