/*
 * Click handler for one popup row: a persistent action flips its checked flag at index and leaves
 * the popup open, while any other action dismisses the popup first; both then pass action.invoke
 * to ModernActionPopup.anchorPostAction.
 */
package io.legado.app.ui.widget

import androidx.compose.runtime.MutableState

internal class ModernActionPopupChoiceAction(
    private val action: ModernActionPopup.Action,
    private val onDismiss: () -> Unit,
    private val checkedStates: MutableState<List<Boolean>>,
    private val index: Int,
    private val isChecked: Boolean
) : () -> Unit {
    override fun invoke() {
        if (action.persistent) {
            // Copies the list before writing, so assigning a new list makes the MutableState
            // notify its readers.
            val next = checkedStates.value.toMutableList()
            next[index] = !isChecked
            checkedStates.value = next
            ModernActionPopup.anchorPostAction(action.invoke)
        } else {
            onDismiss()
            ModernActionPopup.anchorPostAction(action.invoke)
        }
    }
}
