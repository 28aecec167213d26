package io.legado.app.ui.book.info

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference to finish(); invoke throws if the receiver is not a BookInfoActivity.
 */
private class ComposeFinishRef(receiver: Any) :
    FunctionReferenceImpl(0, receiver, BookInfoActivity::class.java, "finish", "finish()V", 0),
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        (receiver as BookInfoActivity).finish()
    }
}
