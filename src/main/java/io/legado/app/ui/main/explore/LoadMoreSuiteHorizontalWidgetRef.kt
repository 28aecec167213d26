/*
 * Wraps the fragment's horizontal-widget load-more action as a function value.
 */
package io.legado.app.ui.main.explore

fun loadMoreSuiteHorizontalWidgetRef(fragment: ExploreFragment): (DiscoverySuiteWidget) -> Unit {
    return { widget -> fragment.loadMoreSuiteHorizontalWidget(widget) }
}
