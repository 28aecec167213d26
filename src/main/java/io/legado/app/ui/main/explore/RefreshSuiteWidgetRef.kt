package io.legado.app.ui.main.explore

/**
 * Wraps the fragment's widget refresh as a function value that takes the widget.
 */
fun refreshSuiteWidgetRef(fragment: ExploreFragment): (DiscoverySuiteWidget) -> Unit {
    return { widget -> fragment.refreshSuiteWidget(widget) }
}
