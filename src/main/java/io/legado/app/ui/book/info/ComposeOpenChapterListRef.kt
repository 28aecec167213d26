/*
 * Function object that casts its receiver to BookInfoActivity and calls openChapterListSafely when
 * invoked.
 */
package io.legado.app.ui.book.info


private class ComposeOpenChapterListRef(private val receiver: Any) :
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        (receiver as BookInfoActivity).openChapterListSafely()
    }
}
