/*
 * Binds one suite to the delete callback as a click action that takes no arguments.
 */
package io.legado.app.ui.main.explore


internal class DiscoverySuiteDeleteAction(
    private val onDeleteSuite: (DiscoverySuite) -> Unit,
    private val suite: DiscoverySuite
) : Function0<Unit> {

    override fun invoke() {
        onDeleteSuite(suite)
    }
}
