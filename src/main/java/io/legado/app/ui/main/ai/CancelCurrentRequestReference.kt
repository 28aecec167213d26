/*
 * Calls cancelCurrentRequest on the receiver, which must be an AiChatActivity.
 */
package io.legado.app.ui.main.ai


internal class CancelCurrentRequestReference(private val receiver: Any?) : Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).cancelCurrentRequest()
}
