/*
 * A no-argument callback that forwards each call to the activity's callSourceCustomButton.
 */
package io.legado.app.ui.book.info

class CallSourceCustomButtonAction(private val receiver: BookInfoComposeActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.callSourceCustomButton()
    }
}
