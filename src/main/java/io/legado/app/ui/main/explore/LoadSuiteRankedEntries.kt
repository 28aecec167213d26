/*
 * Loads entries for up to nine of a widget's valid targets concurrently and returns them in target
 * order.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun ExploreFragment.loadSuiteRankedEntries(
    widget: DiscoverySuiteWidget
): List<Pair<DiscoverySuiteWidgetTarget, List<SearchBook>>> = coroutineScope {
    val targets = widget.validRandomTargets().take(9)
    // awaitAll keeps the order of the targets. Inside coroutineScope, a failure in one load
    // cancels the other loads.
    targets.map { target -> async { loadSuiteRankedBookEntry(target) } }.awaitAll()
}
