/*
 * Loads the first page of books for one ranked target and returns them paired with that target.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.appDb
import io.legado.app.data.entities.SearchBook

internal suspend fun ExploreFragment.loadSuiteRankedBookEntry(
    target: DiscoverySuiteWidgetTarget
): Pair<DiscoverySuiteWidgetTarget, List<SearchBook>> {
    // If no stored book source matches the target's URL, the result is an empty list rather than
    // an error.
    val bookSource = appDb.bookSourceDao.getBookSource(target.sourceUrl)
        ?: return target to emptyList()
    // First page only, without duplicate books
    val books = loadSuiteTargetPage(bookSource, target.tagUrl, 1)
        .distinctBy(SearchBook::suiteDeckKey)
    return target to books
}
