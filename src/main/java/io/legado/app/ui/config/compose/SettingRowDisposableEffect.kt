/*
 * Disposal result for a settings row effect: dismisses any choice popup the shared handle still
 * holds, then sets the handle to null.
 */
package io.legado.app.ui.config.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import io.legado.app.ui.widget.ModernActionPopup

internal class SettingRowDisposableEffect(
    private val choicePopupHandle: MutableState<ModernActionPopup.Handle?>
) : DisposableEffectResult {
    override fun dispose() {
        choicePopupHandle.value?.dismiss()
        choicePopupHandle.value = null
    }
}
