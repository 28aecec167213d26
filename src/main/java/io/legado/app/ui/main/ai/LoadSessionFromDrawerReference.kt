package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadSessionFromDrawerReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, AiChatActivity::class.java, "loadSessionFromDrawer", "loadSessionFromDrawer(Ljava/lang/String;)V", 0), Function1<String, kotlin.Unit> {
    /**
     * Passes the String to loadSessionFromDrawer unchanged; the receiver must be an
     * AiChatActivity.
     */
    override fun invoke(p0: String): kotlin.Unit = (receiver as AiChatActivity).loadSessionFromDrawer(p0)
}
