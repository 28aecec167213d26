package io.legado.app.ui.book.read

import android.graphics.RectF
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor spells RectF as Landroid/graphics/RectF; and must match the parameter type.
 */
internal class UpdateCapsuleBoundsReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        ReadAloudPlayerPanel::class.java,
        "updateCapsuleBounds",
        "updateCapsuleBounds(Landroid/graphics/RectF;)V",
        0
    ),
    Function1<RectF, Unit> {
    override fun invoke(p1: RectF) {
        (receiver as ReadAloudPlayerPanel).updateCapsuleBounds(p1)
    }
}
