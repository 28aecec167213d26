/*
 * Binds an edit callback to one suite and widget, giving a no-argument action to invoke.
 */
package io.legado.app.ui.main.explore

internal class EditWidgetAction(
    private val onEditWidget: (DiscoverySuite, DiscoverySuiteWidget) -> Unit,
    private val suite: DiscoverySuite,
    private val widget: DiscoverySuiteWidget
) : () -> Unit {

    override fun invoke() {
        onEditWidget(suite, widget)
    }
}
