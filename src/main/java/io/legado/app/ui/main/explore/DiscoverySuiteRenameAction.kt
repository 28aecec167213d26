package io.legado.app.ui.main.explore

import kotlin.jvm.functions.Function0

/**
 * Backs the rename menu entry, passing the suite it holds.
 */
internal class DiscoverySuiteRenameAction(
    private val onRenameSuite: (DiscoverySuite) -> Unit,
    private val suite: DiscoverySuite
) : Function0<Unit> {

    override fun invoke() {
        onRenameSuite(suite)
    }
}
