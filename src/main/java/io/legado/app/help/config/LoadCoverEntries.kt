package io.legado.app.help.config

/**
 * Merges local indexed collections with remote or cached ones into one sorted list. Both sides are
 * keyed by directory name, and the union of those names is walked once to build the entries.
 */
internal suspend fun loadCoverEntries(
    isNight: Boolean,
    containerId: String,
    scope: String
): List<CoverCollectionManager.Entry> {
    // With associateBy, a later entry with the same dirName replaces an earlier one, so each
    // directory yields one entry.
    val local = CoverCollectionManager.loadIndex(isNight).map {
        CoverCollectionManager.Entry(
            collection = it,
            source = CoverCollectionManager.Source.LOCAL,
            dirName = CoverCollectionManager.collectionDir(it)
        )
    }.associateBy { it.dirName }
    val remote = CoverCollectionManager.loadRemoteOrCache(isNight, containerId, scope)
        .associateBy { it.dirName }
    // Every name comes from one of the two key sets, so at least one side is always present.
    val dirNames = local.keys.toMutableSet().apply { addAll(remote.keys) }
    val entries = mutableListOf<CoverCollectionManager.Entry>()
    for (dirName in dirNames) {
        val localEntry = local[dirName]
        val remoteEntry = remote[dirName]
        val entry = when {
            // A collection present on both sides keeps the local data but takes the remote
            // timestamp, marked BOTH.
            localEntry != null && remoteEntry != null -> localEntry.copy(
                source = CoverCollectionManager.Source.BOTH,
                remoteUpdatedAt = remoteEntry.remoteUpdatedAt
            )
            localEntry != null -> localEntry
            remoteEntry != null -> remoteEntry
            else -> null
        } ?: continue
        entries.add(entry)
    }
    // Local first, then newest first, then by collection name, then by directory name
    return entries.sortedWith(
        ByDirNameComparator(
            ByCollectionNameComparator(
                ByUpdatedAtDescendingComparator(RemoteLastComparator())
            )
        )
    )
}
