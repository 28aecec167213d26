package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectAssistantVariantReference(receiver: Any?) : FunctionReferenceImpl(2, receiver, AiChatActivity::class.java, "selectAssistantVariant", "selectAssistantVariant(Ljava/lang/String;I)V", 0), Function2<String, kotlin.Int, kotlin.Unit> {
    override fun invoke(p0: String, p1: kotlin.Int): kotlin.Unit = (receiver as AiChatActivity).selectAssistantVariant(p0, p1)
}
