package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Returns Unit, unlike dispatchSend, so the caller gets no result.
 */
internal class DispatchRetryMessageReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, AiChatActivity::class.java, "dispatchRetryMessage", "dispatchRetryMessage(Ljava/lang/String;)V", 0), Function1<String, kotlin.Unit> {
    override fun invoke(p0: String): kotlin.Unit = (receiver as AiChatActivity).dispatchRetryMessage(p0)
}
