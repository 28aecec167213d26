/*
 * Hands a companion config to showCompanionActions on the receiver. The cast to AiChatActivity
 * runs at invoke time, not at construction.
 */
package io.legado.app.ui.main.ai


internal class ShowCompanionActionsReference(private val receiver: Any?) : Function1<io.legado.app.ui.main.ai.AiChatCompanionConfig, kotlin.Unit> {
    override fun invoke(p1: io.legado.app.ui.main.ai.AiChatCompanionConfig): kotlin.Unit = (receiver as AiChatActivity).showCompanionActions(p1)
}
