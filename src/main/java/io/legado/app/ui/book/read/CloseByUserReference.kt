package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver must be a ReadAloudPlayerPanel, or invoke throws ClassCastException.
 */
internal class CloseByUserReference(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ReadAloudPlayerPanel::class.java, "closeByUser", "closeByUser()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as ReadAloudPlayerPanel).closeByUser()
    }
}
