package io.legado.app.ui.book.info

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference to refreshBook(); invoke throws if the receiver is not a
 * BookInfoActivity.
 */
private class ComposeRefreshBookRef(receiver: Any) :
    FunctionReferenceImpl(0, receiver, BookInfoActivity::class.java, "refreshBook", "refreshBook()V", 0),
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        (receiver as BookInfoActivity).refreshBook()
    }
}
