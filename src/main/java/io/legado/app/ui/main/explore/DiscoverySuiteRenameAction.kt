/*
 * Binds one suite to the rename callback as a click action that takes no arguments.
 */
package io.legado.app.ui.main.explore


internal class DiscoverySuiteRenameAction(
    private val onRenameSuite: (DiscoverySuite) -> Unit,
    private val suite: DiscoverySuite
) : Function0<Unit> {

    override fun invoke() {
        onRenameSuite(suite)
    }
}
