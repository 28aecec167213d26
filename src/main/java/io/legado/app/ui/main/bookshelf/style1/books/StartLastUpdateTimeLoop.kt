/*
 * Rebuilds shelf items from the stored shelfDisplays every 30 seconds while the given scope
 * remains active.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun BooksFragment.startLastUpdateTimeLoop(scope: CoroutineScope) {
    while (scope.isActive) {
        updateComposeItems(shelfDisplays)
        delay(30 * 1000)
    }
}
