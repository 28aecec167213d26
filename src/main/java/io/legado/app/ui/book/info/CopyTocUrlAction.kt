/*
 * A no-argument callback that forwards each call to the activity's copyTocUrl.
 */
package io.legado.app.ui.book.info

class CopyTocUrlAction(private val receiver: BookInfoComposeActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.copyTocUrl()
    }
}
