/*
 * A no-argument callback that forwards each call to the activity's copyBookUrl.
 */
package io.legado.app.ui.book.info

class CopyBookUrlAction(private val receiver: BookInfoComposeActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.copyBookUrl()
    }
}
