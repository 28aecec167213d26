/*
 * Serves as a callback that stores the given tool payload in mutable state, replacing any earlier
 * preview.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.runtime.MutableState

internal class AiToolPreviewSetter(
    private val toolPreviewPayloadDelegate: MutableState<AiToolDisplayPayload?>
) : (AiToolDisplayPayload) -> Unit {
    override fun invoke(it: AiToolDisplayPayload) {
        toolPreviewPayloadDelegate.value = it
    }
}
