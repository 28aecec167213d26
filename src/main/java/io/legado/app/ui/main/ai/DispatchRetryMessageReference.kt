/*
 * Forwards one string unchanged to dispatchRetryMessage on the receiver, an AiChatActivity.
 */
package io.legado.app.ui.main.ai


internal class DispatchRetryMessageReference(private val receiver: Any?) : Function1<String, kotlin.Unit> {
    override fun invoke(p0: String): kotlin.Unit = (receiver as AiChatActivity).dispatchRetryMessage(p0)
}
