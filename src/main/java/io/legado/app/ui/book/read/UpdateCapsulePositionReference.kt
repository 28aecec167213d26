package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 and descriptor (FF)V match the two Float arguments, in order.
 */
internal class UpdateCapsulePositionReference(receiver: Any?) :
    FunctionReferenceImpl(2, receiver, ReadAloudPlayerPanel::class.java, "updateCapsulePosition", "updateCapsulePosition(FF)V", 0),
    Function2<Float, Float, Unit> {
    override fun invoke(p1: Float, p2: Float) {
        (receiver as ReadAloudPlayerPanel).updateCapsulePosition(p1, p2)
    }
}
