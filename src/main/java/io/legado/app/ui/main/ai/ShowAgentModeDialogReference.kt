package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ShowAgentModeDialogReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, AiChatActivity::class.java, "showAgentModeDialog", "showAgentModeDialog()V", 0), Function0<kotlin.Unit> {
    /**
     * Takes no arguments; the receiver must be a non-null AiChatActivity.
     */
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).showAgentModeDialog()
}
