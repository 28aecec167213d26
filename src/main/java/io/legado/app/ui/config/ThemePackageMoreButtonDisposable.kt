/*
 * Builds a DisposableEffect body that dismisses any popup held in the given state when the effect
 * is disposed.
 */
package io.legado.app.ui.config

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import io.legado.app.ui.widget.ModernActionPopup

private fun themePackageMoreButtonDisposable(
    popupHandleState: MutableState<ModernActionPopup.Handle?>
): DisposableEffectScope.() -> DisposableEffectResult = {
    onDispose {
        popupHandleState.value?.dismiss()
        // Cleared so the stale handle is not reused.
        popupHandleState.value = null
    }
}
