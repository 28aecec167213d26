/*
 * Fetches one page of books for a horizontal suite widget through loadSuiteHorizontalWidgetPage.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook

internal suspend fun ExploreFragment.loadMoreSuiteHorizontalWidgetBooks(
    widget: DiscoverySuiteWidget,
    page: Int
): List<SearchBook> {
    return loadSuiteHorizontalWidgetPage(widget, page)
}
