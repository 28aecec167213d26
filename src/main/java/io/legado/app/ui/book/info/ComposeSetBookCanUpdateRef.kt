package io.legado.app.ui.book.info

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument reference; the boolean goes unchanged to setBookCanUpdate on a BookInfoActivity
 * receiver.
 */
private class ComposeSetBookCanUpdateRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, BookInfoActivity::class.java, "setBookCanUpdate", "setBookCanUpdate(Z)V", 0),
    kotlin.jvm.functions.Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        (receiver as BookInfoActivity).setBookCanUpdate(p1)
    }
}
