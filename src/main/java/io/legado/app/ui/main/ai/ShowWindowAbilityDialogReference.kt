package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ShowWindowAbilityDialogReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, AiChatActivity::class.java, "showWindowAbilityDialog", "showWindowAbilityDialog()V", 0), Function0<kotlin.Unit> {
    /**
     * The cast runs on every call, so a wrong receiver fails only when invoked.
     */
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).showWindowAbilityDialog()
}
