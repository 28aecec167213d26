/*
 * Binds one suite to the alias callback, so invoking it aliases that suite.
 */
package io.legado.app.ui.main.explore


internal class DiscoverySuiteAliasAction(
    private val onAliasSuite: (DiscoverySuite) -> Unit,
    private val suite: DiscoverySuite
) : Function0<Unit> {

    override fun invoke() {
        onAliasSuite(suite)
    }
}
