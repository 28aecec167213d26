/*
 * A no-argument callback that forwards each call to the activity's refreshBook.
 */
package io.legado.app.ui.book.info

class RefreshBookAction(private val receiver: BookInfoComposeActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.refreshBook()
    }
}
