package io.legado.app.ui.main.explore

/**
 * Wraps the fragment's action for opening a suite target as a function value.
 */
fun openSuiteTargetRef(fragment: ExploreFragment): (DiscoverySuiteWidgetTarget) -> Unit {
    return { target -> fragment.openSuiteTarget(target) }
}
