/*
 * A no-argument callback that forwards each call to the activity's openChapterListSafely.
 */
package io.legado.app.ui.book.info

class OpenChapterListAction(private val receiver: BookInfoComposeActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.openChapterListSafely()
    }
}
