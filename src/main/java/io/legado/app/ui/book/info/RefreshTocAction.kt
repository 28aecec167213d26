/*
 * A no-argument callback that forwards each call to the activity's refreshToc.
 */
package io.legado.app.ui.book.info

class RefreshTocAction(private val receiver: BookInfoComposeActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.refreshToc()
    }
}
