/*
 * Calls toggleAutoSpeak on the receiver, which is cast to AiChatActivity on each call.
 */
package io.legado.app.ui.main.ai


internal class ToggleAutoSpeakReference(private val receiver: Any?) : Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).toggleAutoSpeak()
}
