/*
 * Deletes the entry locally, then queues its remote deletion; if the local delete throws, nothing
 * is queued.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ThemePackageManager

internal suspend fun ThemeManageActivity.deleteLocalThenRemote(entry: ThemePackageManager.Entry) {
    ThemePackageManager.deleteLocal(entry)
    enqueueRemoteDelete(entry)
}
