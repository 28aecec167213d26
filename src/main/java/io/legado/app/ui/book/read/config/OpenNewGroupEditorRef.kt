/*
 * Wraps openNewGroupEditor on SpeakerGroupManageActions as a no-argument function, forwarding each
 * call.
 */
package io.legado.app.ui.book.read.config

internal class OpenNewGroupEditorRef(
    private val actions: SpeakerGroupManageActions
) : () -> Unit {

    override fun invoke() {
        actions.openNewGroupEditor()
    }

}
