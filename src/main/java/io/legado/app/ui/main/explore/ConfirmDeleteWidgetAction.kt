/*
 * Exposes the activity's widget-delete confirmation as a plain function of a suite and a widget,
 * passing both through unchanged.
 */
package io.legado.app.ui.main.explore

internal class ConfirmDeleteWidgetAction(
    private val activity: DiscoverySuiteManageActivity,
) : (DiscoverySuite, DiscoverySuiteWidget) -> Unit {
    override fun invoke(
        suite: DiscoverySuite,
        widget: DiscoverySuiteWidget,
    ) {
        activity.confirmDeleteWidget(suite, widget)
    }
}
