package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2: both Strings reach loadCompanionSessionFromDrawer in order, so swapping p0 and p1 swaps
 * them there.
 */
internal class LoadCompanionSessionFromDrawerReference(receiver: Any?) : FunctionReferenceImpl(2, receiver, AiChatActivity::class.java, "loadCompanionSessionFromDrawer", "loadCompanionSessionFromDrawer(Ljava/lang/String;Ljava/lang/String;)V", 0), Function2<String, String, kotlin.Unit> {
    override fun invoke(p0: String, p1: String): kotlin.Unit = (receiver as AiChatActivity).loadCompanionSessionFromDrawer(p0, p1)
}
