/*
 * Lets callers open the activity's alias dialog for a suite through a plain function.
 */
package io.legado.app.ui.main.explore

internal class ShowSuiteAliasDialogAction(
    private val activity: DiscoverySuiteManageActivity,
) : (DiscoverySuite) -> Unit {
    override fun invoke(suite: DiscoverySuite) {
        activity.showSuiteAliasDialog(suite)
    }
}
