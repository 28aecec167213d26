/*
 * Binds one suite to the open callback for use as a menu entry.
 */
package io.legado.app.ui.main.explore


internal class DiscoverySuiteOpenMenuAction(
    private val onOpenSuite: (DiscoverySuite) -> Unit,
    private val suite: DiscoverySuite
) : Function0<Unit> {

    override fun invoke() {
        onOpenSuite(suite)
    }
}
