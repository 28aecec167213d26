package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and the signature string must match toggleAutoSpeak exactly.
 */
internal class ToggleAutoSpeakReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, AiChatActivity::class.java, "toggleAutoSpeak", "toggleAutoSpeak()V", 0), Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).toggleAutoSpeak()
}
