package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Equality compares owner, name, signature and receiver, so keep the descriptor exact.
 */
internal class SelectCompanionReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, AiChatActivity::class.java, "selectCompanion", "selectCompanion(Ljava/lang/String;)V", 0), Function1<String, kotlin.Unit> {
    override fun invoke(p0: String): kotlin.Unit = (receiver as AiChatActivity).selectCompanion(p0)
}
