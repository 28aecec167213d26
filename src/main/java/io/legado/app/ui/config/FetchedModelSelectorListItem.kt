/*
 * Draws the fetched-model row at an index: works out whether the id is already added, whether it
 * is selected and whether selection mode is on, then passes these to FetchedModelRow with two
 * remembered click objects. Both click objects share the caller's selection states.
 */
package io.legado.app.ui.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import io.legado.app.ui.widget.compose.AppDialogStyle

class FetchedModelSelectorListItem(
    private val items: List<String>,
    private val existingIds: Set<String>,
    private val style: AppDialogStyle,
    private val onDismiss: () -> Unit,
    private val onAddSingle: (String) -> Unit,
    private val selectedIds: MutableState<Set<String>>,
    private val selectionMode: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val id = items[index]
        val alreadyAdded = id in existingIds
        // Reading both state values during composition makes the row recompose whenever the
        // selection or the mode changes.
        val isSelected = id in selectedIds.value
        val inSelectionMode = selectionMode.value
        // The states are left out of the key because the handler reads their current values only
        // when clicked, so a mode change needs no new object.
        val onClick = remember(id, onDismiss, onAddSingle) {
            FetchedModelSelectorItemClick(
                modelId = id,
                onDismiss = onDismiss,
                onAddSingle = onAddSingle,
                selectionMode = selectionMode,
                selectedIds = selectedIds
            )
        }
        val onToggle = remember(id) {
            FetchedModelSelectorToggleClick(id, selectionMode, selectedIds)
        }
        FetchedModelRow(
            id,
            alreadyAdded,
            isSelected,
            inSelectionMode,
            style,
            onClick,
            onToggle
        )
    }
}
