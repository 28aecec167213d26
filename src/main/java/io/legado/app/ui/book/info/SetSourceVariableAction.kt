/*
 * A no-argument callback that forwards each call to the activity's setSourceVariable.
 */
package io.legado.app.ui.book.info

class SetSourceVariableAction(private val receiver: BookInfoComposeActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.setSourceVariable()
    }
}
