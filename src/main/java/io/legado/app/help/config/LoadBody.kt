/*
 * Builds the theme list for the day or night mode by merging installed and remote themes keyed by
 * dirName. It then prepends the builtin entry and sorts the result.
 */
package io.legado.app.help.config

import kotlinx.coroutines.sync.withLock

internal suspend fun ThemePackageManager.loadBody(
    isNightTheme: Boolean,
    containerId: String,
    scope: String,
): List<ThemePackageManager.Entry> {
    // Only the local read runs under importMutex; the remote fetch runs after the lock is
    // released.
    val local = importMutex.withLock {
        loadLocal(isNightTheme)
            .filterNot { isBuiltinDuplicate(it) }
            .associateBy { it.dirName }
    }
    val remote = loadRemoteOrCache(isNightTheme, containerId, scope)
        .associateBy { it.dirName }
    // 本地与远程同名条目合并为 BOTH，并带上远程更新时间
    val merged = (local.keys + remote.keys).mapNotNull { dirName ->
        val localEntry = local[dirName]
        val remoteEntry = remote[dirName]
        when {
            localEntry != null && remoteEntry != null -> localEntry.copy(
                source = ThemePackageManager.Source.BOTH,
                remoteUpdatedAt = remoteEntry.remoteUpdatedAt,
            )
            localEntry != null -> localEntry
            remoteEntry != null -> remoteEntry
            else -> null
        }
    }
    // The builtin entry is always included, even when the local and remote lists are both empty.
    val all = listOf(builtinEntry(isNightTheme)) +
        merged
    return ThemePackageManager.sortEntries(all)
}
