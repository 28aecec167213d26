/*
 * Renders one action of a popup list as a choice row and wires its click to a
 * ModernActionPopupChoiceAction. Persistent actions read their checked state from the shared
 * checkedStates list, falling back to action.checked when index lies outside it; other actions
 * always show action.checked.
 */
package io.legado.app.ui.widget

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.legado.app.ui.widget.compose.LegadoMiuixChoiceRow
import io.legado.app.ui.widget.compose.LegadoMiuixPalette

@Composable
internal fun LazyItemScope.ModernActionPopupItem(
    index: Int,
    items: List<ModernActionPopup.Action>,
    palette: LegadoMiuixPalette,
    onDismiss: () -> Unit,
    checkedStates: MutableState<List<Boolean>>,
) {
    val action = items[index]
    val isChecked = if (action.persistent) {
        val currentStates = checkedStates.value
        if (index in currentStates.indices) currentStates[index] else action.checked
    } else {
        action.checked
    }
    LegadoMiuixChoiceRow(
        title = action.title,
        selected = isChecked,
        palette = palette,
        rowHeight = 42.dp,
        compactBottomSpacing = true,
        showRadio = action.checked || action.persistent,
        enabled = action.enabled,
        supporting = action.description,
        iconName = action.iconName,
        textAlign = TextAlign.Start,
        onClick = remember(action, index, isChecked, onDismiss) {
            ModernActionPopupChoiceAction(
                action = action,
                onDismiss = onDismiss,
                checkedStates = checkedStates,
                index = index,
                isChecked = isChecked,
            )
        }
    )
}
