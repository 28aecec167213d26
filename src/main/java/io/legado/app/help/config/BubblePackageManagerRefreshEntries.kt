/*
 * Produces the entry list by merging the snapshot's local entries with the remote entries returned
 * by loadRemoteOrCache for the container and scope.
 */
package io.legado.app.help.config

import io.legado.app.help.config.BubblePackageManager.Entry
import io.legado.app.help.config.BubblePackageManager.EntryLoadSnapshot
import io.legado.app.help.config.BubblePackageManager.loadRemoteOrCache
import io.legado.app.help.config.BubblePackageManager.mergeEntries

internal suspend fun refreshEntries(
    snapshot: EntryLoadSnapshot,
    containerId: String,
    scope: String,
): List<Entry> {
    // The snapshot's cached remote list is not used here.
    return mergeEntries(
        snapshot.localEntries,
        loadRemoteOrCache(containerId, scope),
    )
}
