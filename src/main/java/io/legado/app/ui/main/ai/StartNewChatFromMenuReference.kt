/*
 * Calls startNewChatFromMenu on the receiver after casting it to AiChatActivity.
 */
package io.legado.app.ui.main.ai


internal class StartNewChatFromMenuReference(private val receiver: Any?) : Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).startNewChatFromMenu()
}
