/*
 * Turns a suite callback into a call to the activity's delete confirmation for that suite.
 */
package io.legado.app.ui.main.explore

internal class ConfirmDeleteSuiteAction(
    private val activity: DiscoverySuiteManageActivity,
) : (DiscoverySuite) -> Unit {
    override fun invoke(suite: DiscoverySuite) {
        activity.confirmDeleteSuite(suite)
    }
}
