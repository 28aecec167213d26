/*
 * Binds one suite to the open callback as the row-tap action.
 */
package io.legado.app.ui.main.explore


internal class DiscoverySuiteOpenRowAction(
    private val onOpenSuite: (DiscoverySuite) -> Unit,
    private val suite: DiscoverySuite
) : Function0<Unit> {

    override fun invoke() {
        onOpenSuite(suite)
    }
}
