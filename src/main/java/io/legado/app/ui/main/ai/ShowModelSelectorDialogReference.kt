package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Two instances with the same activity compare equal, since equality uses receiver and signature.
 */
internal class ShowModelSelectorDialogReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, AiChatActivity::class.java, "showModelSelectorDialog", "showModelSelectorDialog()V", 0), Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).showModelSelectorDialog()
}
