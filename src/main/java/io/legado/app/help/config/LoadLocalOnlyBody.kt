/*
 * Lists only installed themes, with no remote lookup: it reads under importMutex, drops builtin
 * duplicates, prepends the builtin entry and sorts.
 */
package io.legado.app.help.config

import kotlinx.coroutines.sync.withLock

internal suspend fun ThemePackageManager.loadLocalOnlyBody(isNightTheme: Boolean): List<ThemePackageManager.Entry> =
    importMutex.withLock {
        val installed = loadLocal(isNightTheme).filterNot { isBuiltinDuplicate(it) }
        sortEntries(listOf(builtinEntry(isNightTheme)) + installed)
    }
