/*
 * Fetches one page of books for a ranked suite widget target through loadSuiteRankedWidgetPage.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook

internal suspend fun ExploreFragment.loadMoreSuiteRankedWidgetBooks(
    target: DiscoverySuiteWidgetTarget,
    page: Int
): List<SearchBook> {
    return loadSuiteRankedWidgetPage(target, page)
}
