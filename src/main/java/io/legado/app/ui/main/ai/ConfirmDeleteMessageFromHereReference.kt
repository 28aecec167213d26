/*
 * Forwards one string to confirmDeleteMessageFromHere on the receiver, cast to AiChatActivity.
 */
package io.legado.app.ui.main.ai


internal class ConfirmDeleteMessageFromHereReference(private val receiver: Any?) : Function1<String, kotlin.Unit> {
    override fun invoke(p0: String): kotlin.Unit = (receiver as AiChatActivity).confirmDeleteMessageFromHere(p0)
}
