/*
 * Passes a string and an Int, unchanged and in order, to selectAssistantVariant on the receiver.
 */
package io.legado.app.ui.main.ai


internal class SelectAssistantVariantReference(private val receiver: Any?) : Function2<String, kotlin.Int, kotlin.Unit> {
    override fun invoke(p0: String, p1: kotlin.Int): kotlin.Unit = (receiver as AiChatActivity).selectAssistantVariant(p0, p1)
}
