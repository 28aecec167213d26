/*
 * Loads book data for a list of discovery-suite widgets concurrently and stores the results in the
 * fragment's shared per-widget maps, keyed by widget id. Each widget runs as its own async task in
 * the caller's scope, and the fragment's semaphore limits how many run at once. Widgets with no
 * targets, or that only show buttons, get an empty book list without any load. The others are
 * marked loading, fetched on the IO dispatcher, and written back only if the fragment still holds
 * that same widget.
 */
package io.legado.app.ui.main.explore

import io.legado.app.constant.AppLog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * Keeps no state of its own; every result is written into the fragment's maps.
 */
internal class SelectedSuiteWidgetsLoader(
    private val widgetsToLoad: List<DiscoverySuiteWidget>,
    private val fragment: ExploreFragment
) {
    /**
     * Starts one task per widget and waits for all of them. An empty list returns an empty result
     * at once, and if any task throws, awaitAll throws too.
     */
    suspend fun load(scope: CoroutineScope): List<Unit> {
        return widgetsToLoad.map { widget ->
            scope.async {
                // Acquired before the try, so the finally block releases only a permit this task
                // actually took.
                fragment.suiteWidgetLoadSemaphore.acquire()
                try {
                    // These widgets need no fetch. Their signature is still recorded, just as
                    // after a real load.
                    if (isSuiteButtonOnlyWidget(widget) || widget.targets.isEmpty()) {
                        fragment.composeSuiteWidgetBooks[widget.id] = emptyList()
                        fragment.composeSuiteRankedWidgetBooks.remove(widget.id)
                        fragment.suiteWidgetSignatures[widget.id] = widget.cacheSignature()
                    } else {
                        // Stays true through the whole IO wait. Both result branches set it back
                        // to false.
                        fragment.composeSuiteLoadingWidgets[widget.id] = true
                        if (widget.type == DiscoverySuiteWidgetType.RankedList.value) {
                            // Errors other than cancellation are logged and become an empty map,
                            // so the widget ends up empty rather than stuck loading.
                            val rankedBooks = try {
                                withContext(Dispatchers.IO) {
                                    fragment.loadSuiteRankedListWidgetBooks(widget)
                                }
                            } catch (error: CancellationException) {
                                // Cancellation is not a load failure; let it propagate
                                throw error
                            } catch (error: Throwable) {
                                AppLog.put("套件发现排行榜控件加载失败", error)
                                emptyMap()
                            }
                            // The widget may have been replaced during the load. A stale result is
                            // discarded, but its loading flag is still cleared.
                            if (fragment.isCurrentSuiteWidget(widget)) {
                                fragment.composeSuiteRankedWidgetBooks[widget.id] = rankedBooks
                                // Flattens the groups in map order, so {A:[b1,b2], B:[b3]} becomes
                                // [b1,b2,b3].
                                fragment.composeSuiteWidgetBooks[widget.id] = rankedBooks.values.flatten()
                                fragment.suiteWidgetSignatures[widget.id] = widget.cacheSignature()
                                fragment.composeSuiteLoadingWidgets[widget.id] = false
                                fragment.prefetchSuiteCovers(rankedBooks.values.flatten())
                            } else {
                                fragment.composeSuiteLoadingWidgets[widget.id] = false
                            }
                        } else {
                            // Clears any ranked entry left from an earlier ranked version of this
                            // widget id.
                            fragment.composeSuiteRankedWidgetBooks.remove(widget.id)
                            val loadedBooks = try {
                                withContext(Dispatchers.IO) {
                                    fragment.loadSuiteWidgetBooks(widget)
                                }
                            } catch (error: CancellationException) {
                                // Cancellation is not a load failure; let it propagate
                                throw error
                            } catch (error: Throwable) {
                                AppLog.put("套件发现控件加载失败", error)
                                emptyList()
                            }
                            if (fragment.isCurrentSuiteWidget(widget)) {
                                fragment.composeSuiteWidgetBooks[widget.id] = loadedBooks
                                fragment.suiteWidgetSignatures[widget.id] = widget.cacheSignature()
                                fragment.composeSuiteLoadingWidgets[widget.id] = false
                                fragment.prefetchSuiteCovers(loadedBooks)
                                // Horizontal widgets prefetch covers again for the books after the
                                // first three, so five books give the last two. Other types
                                // prepare their next random batch instead.
                                if (widget.type == DiscoverySuiteWidgetType.HorizontalBooks.value) {
                                    fragment.prefetchSuiteCovers(loadedBooks.drop(3))
                                } else {
                                    fragment.prepareSuiteNextRandomBatch(widget)
                                }
                            } else {
                                fragment.composeSuiteLoadingWidgets[widget.id] = false
                            }
                        }
                    }
                } finally {
                    // Runs on success, failure or cancellation, so a permit is never held after
                    // the task ends.
                    fragment.suiteWidgetLoadSemaphore.release()
                }
            }
        }.awaitAll()
    }
}
