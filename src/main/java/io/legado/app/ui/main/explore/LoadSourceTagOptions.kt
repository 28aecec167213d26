/*
 * Looks up one enabled source by URL and returns its tag options, or an empty entry made from the
 * given name and URL.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.appDb

internal suspend fun DiscoverySuiteManageActivity.loadSourceTagOptions(
    sourceName: String,
    sourceUrl: String,
): DiscoverySuiteSourceTagOptions {
    // A source that has explore turned off or no explore URL falls back exactly like a missing
    // one.
    val source = appDb.bookSourceDao.allEnabledPart
        .firstOrNull { it.bookSourceUrl == sourceUrl }
        ?.takeIf { it.enabledExplore && it.hasExploreUrl }
        ?.toSourceTagOptions()
    return source ?: DiscoverySuiteSourceTagOptions(
        sourceName,
        sourceUrl,
        emptyList(),
        emptyList(),
    )
}
