/*
 * Queues remote deletion of an entry and leaves its local copy alone.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ThemePackageManager

internal fun ThemeManageActivity.deleteThemeEntryRemotely(entry: ThemePackageManager.Entry) {
    enqueueRemoteDelete(entry)
}
