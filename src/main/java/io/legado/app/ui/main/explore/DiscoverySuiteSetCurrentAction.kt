/*
 * Binds one suite to the callback that makes it the current suite, taking no arguments.
 */
package io.legado.app.ui.main.explore


internal class DiscoverySuiteSetCurrentAction(
    private val onSetCurrentSuite: (DiscoverySuite) -> Unit,
    private val suite: DiscoverySuite
) : Function0<Unit> {

    override fun invoke() {
        onSetCurrentSuite(suite)
    }
}
