/*
 * A no-argument callback that forwards each call to the activity's setBookVariable.
 */
package io.legado.app.ui.book.info

class SetBookVariableAction(private val receiver: BookInfoComposeActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.setBookVariable()
    }
}
