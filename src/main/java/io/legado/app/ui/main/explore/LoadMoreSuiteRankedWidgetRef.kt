package io.legado.app.ui.main.explore

/**
 * Wraps the fragment's ranked-widget load-more action as a function value that takes a widget and
 * a target.
 */
fun loadMoreSuiteRankedWidgetRef(fragment: ExploreFragment): (DiscoverySuiteWidget, DiscoverySuiteWidgetTarget) -> Unit {
    return { widget, target -> fragment.loadMoreSuiteRankedWidget(widget, target) }
}
