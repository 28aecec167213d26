/*
 * Loads one suite widget's books, passes them to the visible-cover preload step, and returns the
 * loaded list unchanged.
 */
package io.legado.app.ui.main.explore

import android.content.Context
import io.legado.app.data.entities.SearchBook

/** 加载控件书籍并预加载可见封面 */
internal suspend fun ExploreFragment.loadSuiteBooksAndPreloadCovers(
    widget: DiscoverySuiteWidget,
    appContext: Context,
): List<SearchBook> {
    val loaded = loadSuiteWidgetBooks(widget)
    preloadSuiteVisibleCovers(appContext, widget, loaded)
    return loaded
}
