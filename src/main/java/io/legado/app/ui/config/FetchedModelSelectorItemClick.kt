/*
 * Click handler for a fetched model row: in selection mode it toggles that id's selection,
 * otherwise it dismisses and then adds that single id.
 */
package io.legado.app.ui.config

import androidx.compose.runtime.MutableState

internal class FetchedModelSelectorItemClick(
    private val modelId: String,
    private val onDismiss: () -> Unit,
    private val onAddSingle: (String) -> Unit,
    private val selectionMode: MutableState<Boolean>,
    private val selectedIds: MutableState<Set<String>>
) : Function0<Unit> {
    override fun invoke() {
        if (selectionMode.value) {
            toggleSelection(selectionMode, selectedIds, modelId)
        } else {
            onDismiss()
            onAddSingle(modelId)
        }
    }
}
