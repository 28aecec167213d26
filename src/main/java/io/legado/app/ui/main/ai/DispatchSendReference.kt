/*
 * Forwards a string to dispatchSend on the receiver and returns its Boolean result as is.
 */
package io.legado.app.ui.main.ai


internal class DispatchSendReference(private val receiver: Any?) : Function1<String, kotlin.Boolean> {
    override fun invoke(p0: String): kotlin.Boolean = (receiver as AiChatActivity).dispatchSend(p0)
}
