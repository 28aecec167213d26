package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Holds the activity as receiver, so the reference keeps it reachable.
 */
internal class CancelCurrentRequestReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, AiChatActivity::class.java, "cancelCurrentRequest", "cancelCurrentRequest()V", 0), Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).cancelCurrentRequest()
}
