package io.legado.app.ui.main.explore

import kotlin.jvm.functions.Function0

/**
 * Backs the set-current menu entry, offered only for non-current suites.
 */
internal class DiscoverySuiteSetCurrentAction(
    private val onSetCurrentSuite: (DiscoverySuite) -> Unit,
    private val suite: DiscoverySuite
) : Function0<Unit> {

    override fun invoke() {
        onSetCurrentSuite(suite)
    }
}
