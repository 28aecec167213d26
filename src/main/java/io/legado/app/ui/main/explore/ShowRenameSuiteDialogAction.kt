/*
 * Lets callers open the activity's rename dialog for a suite without holding the activity.
 */
package io.legado.app.ui.main.explore

internal class ShowRenameSuiteDialogAction(
    private val activity: DiscoverySuiteManageActivity,
) : (DiscoverySuite) -> Unit {
    override fun invoke(suite: DiscoverySuite) {
        activity.showRenameSuiteDialog(suite)
    }
}
