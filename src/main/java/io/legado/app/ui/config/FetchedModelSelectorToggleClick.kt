/*
 * Click handler that always passes its id and the shared selection states to toggleSelection,
 * whatever the current mode.
 */
package io.legado.app.ui.config

import androidx.compose.runtime.MutableState

internal class FetchedModelSelectorToggleClick(
    private val modelId: String,
    private val selectionMode: MutableState<Boolean>,
    private val selectedIds: MutableState<Set<String>>
) : Function0<Unit> {
    override fun invoke() {
        toggleSelection(selectionMode, selectedIds, modelId)
    }
}
