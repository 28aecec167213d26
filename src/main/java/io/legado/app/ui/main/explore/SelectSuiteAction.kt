/*
 * Exposes the activity's suite selection as a function that takes one suite.
 */
package io.legado.app.ui.main.explore

internal class SelectSuiteAction(
    private val activity: DiscoverySuiteManageActivity,
) : (DiscoverySuite) -> Unit {
    override fun invoke(suite: DiscoverySuite) {
        activity.selectSuite(suite)
    }
}
