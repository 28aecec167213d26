package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor names AiChatSession by its JVM path, so moving or renaming that class means
 * updating this string.
 */
internal class ConfirmDeleteHistorySessionReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, AiChatActivity::class.java, "confirmDeleteHistorySession", "confirmDeleteHistorySession(Lio/legado/app/ui/main/ai/AiChatSession;)V", 0), Function1<io.legado.app.ui.main.ai.AiChatSession, kotlin.Unit> {
    override fun invoke(p1: io.legado.app.ui.main.ai.AiChatSession): kotlin.Unit = (receiver as AiChatActivity).confirmDeleteHistorySession(p1)
}
