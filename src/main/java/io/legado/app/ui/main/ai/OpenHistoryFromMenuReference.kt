package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OpenHistoryFromMenuReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, AiChatActivity::class.java, "openHistoryFromMenu", "openHistoryFromMenu()V", 0), Function0<kotlin.Unit> {
    /**
     * Each invoke calls the receiver's method again; nothing is cached between calls.
     */
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).openHistoryFromMenu()
}
