package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 matches the single String parameter in the signature string.
 */
internal class StartNewChatFromDrawerReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, AiChatActivity::class.java, "startNewChatFromDrawer", "startNewChatFromDrawer(Ljava/lang/String;)V", 0), Function1<String, kotlin.Unit> {
    override fun invoke(p0: String): kotlin.Unit = (receiver as AiChatActivity).startNewChatFromDrawer(p0)
}
