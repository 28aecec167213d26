/*
 * Starts a new chat for one companion, using the companion-aware callback with its id when
 * present, else the plain new-chat callback, then runs onDismiss.
 */
package io.legado.app.ui.main.ai.compose

import io.legado.app.ui.main.ai.AiChatCompanionConfig

internal class NewCompanionChatAction(
    private val actions: AiChatScreenActions,
    private val companion: AiChatCompanionConfig,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        val onNewCompanionChat = actions.onNewCompanionChat
        if (onNewCompanionChat != null) {
            onNewCompanionChat.invoke(companion.id)
        } else {
            actions.onNewChat()
        }
        onDismiss()
    }
}
