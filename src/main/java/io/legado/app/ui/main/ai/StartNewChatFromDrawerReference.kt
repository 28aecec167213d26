/*
 * Forwards one string to startNewChatFromDrawer on the receiver, which is cast to AiChatActivity.
 */
package io.legado.app.ui.main.ai


internal class StartNewChatFromDrawerReference(private val receiver: Any?) : Function1<String, kotlin.Unit> {
    override fun invoke(p0: String): kotlin.Unit = (receiver as AiChatActivity).startNewChatFromDrawer(p0)
}
