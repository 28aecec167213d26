/*
 * Preloads covers for the given books concurrently on the IO dispatcher, capped by the fragment's
 * semaphore, and returns once every task finishes.
 */
package io.legado.app.ui.main.explore

import android.content.Context
import io.legado.app.data.entities.SearchBook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** 并发封面预拉（Semaphore 限流 + coroutineScope） */
internal suspend fun ExploreFragment.preloadSuiteCoversInScope(
    visibleBooks: List<SearchBook>,
    context: Context,
) = coroutineScope {
    visibleBooks.map { book ->
        async(Dispatchers.IO) {
            suiteCoverPreloadSemaphore.acquire()
            try {
                preloadSuiteCoverBlocking(context, book)
            } finally {
                // Released in finally so that a failed preload still gives its permit back.
                suiteCoverPreloadSemaphore.release()
            }
        }
    }.awaitAll()
}
