/*
 * Lists enabled sources that have explore enabled and an explore URL, at most 80.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSourcePart

suspend fun showSuiteWidgetSourceDialogSources(): List<BookSourcePart> =
    appDb.bookSourceDao.allEnabledPart
        .filter { it.enabledExplore && it.hasExploreUrl }
        .take(80)
