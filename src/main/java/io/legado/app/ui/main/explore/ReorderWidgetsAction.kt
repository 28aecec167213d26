/*
 * Forwards a suite and a widget list, in the order given, to the activity's reordering method.
 */
package io.legado.app.ui.main.explore

internal class ReorderWidgetsAction(
    private val activity: DiscoverySuiteManageActivity,
) : (DiscoverySuite, List<DiscoverySuiteWidget>) -> Unit {
    override fun invoke(
        suite: DiscoverySuite,
        widgets: List<DiscoverySuiteWidget>,
    ) {
        activity.reorderWidgets(suite, widgets)
    }
}
