package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetTimerReference(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, ReadAloudPlayerPanel::class.java, "setTimer", "setTimer(I)V", 0),
    Function1<Int, Unit> {
    /**
     * p1 goes unchanged to setTimer, and this class does no range check.
     */
    override fun invoke(p1: Int) {
        (receiver as ReadAloudPlayerPanel).setTimer(p1)
    }
}
