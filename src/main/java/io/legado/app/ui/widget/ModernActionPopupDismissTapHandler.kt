/*
 * Builds a pointer-input handler that calls onDismiss for taps landing outside the panel's bounds.
 */
package io.legado.app.ui.widget

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler

internal fun modernActionPopupDismissTapHandler(
    onDismiss: () -> Unit,
    panelBounds: MutableState<Rect?>,
): PointerInputEventHandler = PointerInputEventHandler {
    detectTapGestures(
        onTap = { tap ->
            if (panelBounds.value?.contains(tap) != true) {
                onDismiss()
            }
        }
    )
}
