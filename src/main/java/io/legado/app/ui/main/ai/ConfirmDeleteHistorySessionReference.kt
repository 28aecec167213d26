/*
 * Passes a chat session to confirmDeleteHistorySession on the receiver, which is cast to
 * AiChatActivity on every call.
 */
package io.legado.app.ui.main.ai


internal class ConfirmDeleteHistorySessionReference(private val receiver: Any?) : Function1<io.legado.app.ui.main.ai.AiChatSession, kotlin.Unit> {
    override fun invoke(p1: io.legado.app.ui.main.ai.AiChatSession): kotlin.Unit = (receiver as AiChatActivity).confirmDeleteHistorySession(p1)
}
