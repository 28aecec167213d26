package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ConfirmDeleteMessageFromHereReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, AiChatActivity::class.java, "confirmDeleteMessageFromHere", "confirmDeleteMessageFromHere(Ljava/lang/String;)V", 0), Function1<String, kotlin.Unit> {
    /**
     * Forwards the String unchanged; a receiver that is not an AiChatActivity throws here.
     */
    override fun invoke(p0: String): kotlin.Unit = (receiver as AiChatActivity).confirmDeleteMessageFromHere(p0)
}
