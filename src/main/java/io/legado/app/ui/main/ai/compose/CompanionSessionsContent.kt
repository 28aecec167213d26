/*
 * Builds the session panel for one companion as an AnimatedVisibilityScope extension, so it can
 * only be called inside animated content. The panel gets the session list and the current session
 * id. It also gets a new-chat action and a session-select action, both bound to this companion and
 * to onDismiss, while delete comes straight from actions.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import io.legado.app.ui.main.ai.AiChatCompanionConfig
import io.legado.app.ui.main.ai.AiChatSession

internal class CompanionSessionsContent(
    private val companionSessions: List<AiChatSession>,
    private val currentSessionId: String?,
    private val style: AiComposeStyle,
    private val actions: AiChatScreenActions,
    private val companion: AiChatCompanionConfig,
    private val onDismiss: () -> Unit,
    private val currentCompanionId: String?
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        AiCompanionSessionPanel(
            sessions = companionSessions,
            currentSessionId = currentSessionId,
            style = style,
            onNewChat = remember(actions, companion, onDismiss) {
                NewCompanionChatAction(actions, companion, onDismiss)
            },
            onSelectSession = remember(
                this@invoke,
                actions,
                companion,
                onDismiss,
                currentCompanionId
            ) {
                CompanionSessionSelectAction(
                    actions = actions,
                    companion = companion,
                    animatedVisibilityScope = this@invoke,
                    onDismiss = onDismiss,
                    currentCompanionId = currentCompanionId
                )
            },
            onDeleteSession = actions.onDeleteSession
        )
    }
}
