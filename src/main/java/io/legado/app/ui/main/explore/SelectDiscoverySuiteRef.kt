package io.legado.app.ui.main.explore

/**
 * Wraps the fragment's suite selection as a function value that takes a suite.
 */
fun selectDiscoverySuiteRef(fragment: ExploreFragment): (DiscoverySuite) -> Unit {
    return { suite -> fragment.selectDiscoverySuite(suite) }
}
