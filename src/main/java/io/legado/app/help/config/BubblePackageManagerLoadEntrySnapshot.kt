/*
 * Builds an EntryLoadSnapshot that pairs the locally loaded entries with the remote list read from
 * cache for the given container.
 */
package io.legado.app.help.config

import io.legado.app.help.config.BubblePackageManager.EntryLoadSnapshot
import io.legado.app.help.config.BubblePackageManager.loadLocal
import io.legado.app.help.config.BubblePackageManager.readRemoteCache

internal suspend fun loadEntrySnapshot(
    containerId: String,
): EntryLoadSnapshot {
    return EntryLoadSnapshot(
        loadLocal(),
        readRemoteCache(containerId),
    )
}
