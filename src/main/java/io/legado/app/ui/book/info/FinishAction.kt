/*
 * A no-argument callback that closes the activity by calling its finish method.
 */
package io.legado.app.ui.book.info

class FinishAction(private val receiver: BookInfoComposeActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.finish()
    }
}
