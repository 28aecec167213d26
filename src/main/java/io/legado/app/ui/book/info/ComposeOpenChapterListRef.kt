package io.legado.app.ui.book.info

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference to openChapterListSafely(); the receiver must be a BookInfoActivity, or
 * the cast throws.
 */
private class ComposeOpenChapterListRef(receiver: Any) :
    FunctionReferenceImpl(0, receiver, BookInfoActivity::class.java, "openChapterListSafely", "openChapterListSafely()V", 0),
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        (receiver as BookInfoActivity).openChapterListSafely()
    }
}
