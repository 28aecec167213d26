package io.legado.app.ui.main.explore

import androidx.compose.runtime.MutableState

/**
 * Hands the current widget order to the callback once a drag ends.
 */
internal class ReorderWidgetsAction(
    private val onReorderWidgets: (DiscoverySuite, List<DiscoverySuiteWidget>) -> Unit,
    private val suite: DiscoverySuite,
    private val orderedWidgets: MutableState<List<DiscoverySuiteWidget>>
) : () -> Unit {

    /**
     * Reads the state at call time, so a remembered instance still sends the order left by the
     * latest drag.
     */
    override fun invoke() {
        onReorderWidgets(suite, orderedWidgets.value)
    }
}
