package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ShowAddCompanionDialogReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, AiChatActivity::class.java, "showAddCompanionDialog", "showAddCompanionDialog()V", 0), Function0<kotlin.Unit> {
    /**
     * Throws if the receiver given at construction is not an AiChatActivity.
     */
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).showAddCompanionDialog()
}
