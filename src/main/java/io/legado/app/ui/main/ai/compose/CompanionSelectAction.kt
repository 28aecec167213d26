/*
 * Callback for picking a companion: it calls onDismiss first, then hands the stored companion to
 * action.
 */
package io.legado.app.ui.main.ai.compose

import io.legado.app.ui.main.ai.AiChatCompanionConfig

internal class CompanionSelectAction(
    private val onDismiss: () -> Unit,
    private val action: (AiChatCompanionConfig) -> Unit,
    private val companion: AiChatCompanionConfig
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        action(companion)
    }
}
