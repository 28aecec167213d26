/*
 * Exposes the activity's suite-detail opening as a function that takes one suite.
 */
package io.legado.app.ui.main.explore

internal class OpenSuiteDetailAction(
    private val activity: DiscoverySuiteManageActivity,
) : (DiscoverySuite) -> Unit {
    override fun invoke(suite: DiscoverySuite) {
        activity.openSuiteDetail(suite)
    }
}
