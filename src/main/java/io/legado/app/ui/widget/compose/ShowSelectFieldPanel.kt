/*
 * Sets the given panel visibility state to true, showing the panel.
 */
package io.legado.app.ui.widget.compose

import androidx.compose.runtime.MutableState

private fun showSelectFieldPanel(panelVisible: MutableState<Boolean>) {
    panelVisible.value = true
}
