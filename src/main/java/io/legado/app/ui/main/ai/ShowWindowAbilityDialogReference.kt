/*
 * Calls showWindowAbilityDialog on the receiver, which must be an AiChatActivity when invoked.
 */
package io.legado.app.ui.main.ai


internal class ShowWindowAbilityDialogReference(private val receiver: Any?) : Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).showWindowAbilityDialog()
}
