/*
 * Forwards one string to selectCompanion on the receiver, which is cast to AiChatActivity.
 */
package io.legado.app.ui.main.ai


internal class SelectCompanionReference(private val receiver: Any?) : Function1<String, kotlin.Unit> {
    override fun invoke(p0: String): kotlin.Unit = (receiver as AiChatActivity).selectCompanion(p0)
}
