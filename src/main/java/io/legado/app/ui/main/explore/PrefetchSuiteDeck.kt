/*
 * Tops the widget's random deck up to 18 under its mutex, reads the first 18, then prefetches
 * their covers on the main thread.
 */
package io.legado.app.ui.main.explore

import io.legado.app.constant.AppLog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** 在锁内把随机牌组填到 18 封并取出队首，再到主线程预加载封面 */
internal suspend fun ExploreFragment.prefetchSuiteDeck(deck: SuiteRandomDeck, widget: DiscoverySuiteWidget) {
    deck.prefetching = true
    try {
        val toPreload = deck.mutex.withLock {
            fillSuiteRandomDeckLocked(widget, deck, 18)
            deck.queue.take(18)
        }
        withContext(Dispatchers.Main) { prefetchSuiteCovers(toPreload) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppLog.put("套件发现控件预加载失败", e)
    } finally {
        deck.prefetching = false
    }
}
