package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to AiChatActivity.dispatchSend; its Boolean result goes back to the caller.
 */
internal class DispatchSendReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, AiChatActivity::class.java, "dispatchSend", "dispatchSend(Ljava/lang/String;)Z", 0), Function1<String, kotlin.Boolean> {
    override fun invoke(p0: String): kotlin.Boolean = (receiver as AiChatActivity).dispatchSend(p0)
}
