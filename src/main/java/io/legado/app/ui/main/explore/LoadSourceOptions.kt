/*
 * Builds the source picker list from enabled book sources that can explore, leaving every tag list
 * empty.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.appDb

internal suspend fun loadSourceOptions(): List<DiscoverySuiteSourceTagOptions> {
    // Filtering runs before take, so the cap keeps the first 200 qualifying sources, not the first
    // 200 sources overall.
    return appDb.bookSourceDao.allEnabledPart
        .filter { it.enabledExplore && it.hasExploreUrl }
        .take(200)
        .map {
            DiscoverySuiteSourceTagOptions(
                it.bookSourceName,
                it.bookSourceUrl,
                emptyList(),
                emptyList()
            )
        }
}
