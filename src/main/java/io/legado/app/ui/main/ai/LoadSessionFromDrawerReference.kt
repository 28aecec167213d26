/*
 * Forwards one string to loadSessionFromDrawer on the receiver, which is cast to AiChatActivity.
 */
package io.legado.app.ui.main.ai


internal class LoadSessionFromDrawerReference(private val receiver: Any?) : Function1<String, kotlin.Unit> {
    override fun invoke(p0: String): kotlin.Unit = (receiver as AiChatActivity).loadSessionFromDrawer(p0)
}
