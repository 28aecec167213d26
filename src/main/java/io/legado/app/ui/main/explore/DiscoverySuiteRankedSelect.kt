/*
 * Click handler that marks its fixed index as selected by writing it into the shared state.
 */
package io.legado.app.ui.main.explore

import androidx.compose.runtime.MutableState

internal class DiscoverySuiteRankedSelect(
    private val index: Int,
    private val selectedTargetIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        selectedTargetIndex.value = index
    }
}
