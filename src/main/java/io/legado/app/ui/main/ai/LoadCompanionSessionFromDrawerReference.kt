/*
 * Passes two strings, in the same order, to loadCompanionSessionFromDrawer on the receiver, which
 * is cast to AiChatActivity.
 */
package io.legado.app.ui.main.ai


internal class LoadCompanionSessionFromDrawerReference(private val receiver: Any?) : Function2<String, String, kotlin.Unit> {
    override fun invoke(p0: String, p1: String): kotlin.Unit = (receiver as AiChatActivity).loadCompanionSessionFromDrawer(p0, p1)
}
