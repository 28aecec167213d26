package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor embeds AiChatCompanionConfig's package path, so relocating that class must be
 * mirrored here.
 */
internal class ShowCompanionActionsReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, AiChatActivity::class.java, "showCompanionActions", "showCompanionActions(Lio/legado/app/ui/main/ai/AiChatCompanionConfig;)V", 0), Function1<io.legado.app.ui.main.ai.AiChatCompanionConfig, kotlin.Unit> {
    override fun invoke(p1: io.legado.app.ui.main.ai.AiChatCompanionConfig): kotlin.Unit = (receiver as AiChatActivity).showCompanionActions(p1)
}
