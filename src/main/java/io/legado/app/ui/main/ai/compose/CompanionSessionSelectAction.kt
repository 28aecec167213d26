/*
 * Handles a tap on one session in a companion's session list. When the combined callback is
 * supplied, it gets both the companion id and the session id. Otherwise the code switches
 * companion only if this one differs from the current one, then selects the session through its
 * own callback. onDismiss runs last on both paths.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.animation.AnimatedVisibilityScope

import io.legado.app.ui.main.ai.AiChatCompanionConfig
import io.legado.app.ui.main.ai.AiChatSession

internal class CompanionSessionSelectAction(
    private val actions: AiChatScreenActions,
    private val companion: AiChatCompanionConfig,
    private val animatedVisibilityScope: AnimatedVisibilityScope,
    private val onDismiss: () -> Unit,
    private val currentCompanionId: String?
) : (AiChatSession) -> Unit {
    override fun invoke(session: AiChatSession) {
        val onSelectCompanionSession = actions.onSelectCompanionSession
        if (onSelectCompanionSession != null) {
            onSelectCompanionSession.invoke(companion.id, session.id)
        } else {
            // Switch companion first when the session belongs to another one
            if (companion.id != currentCompanionId) {
                actions.onSelectCompanion?.invoke(companion.id)
            }
            actions.onSelectSession?.invoke(session.id)
        }
        onDismiss()
    }
}
