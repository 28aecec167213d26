package io.legado.app.ui.book.read

import android.graphics.RectF

/**
 * The parameter is the RectF that the panel method takes.
 */
internal class UpdateCapsuleBoundsReference(private val receiver: ReadAloudPlayerPanel) : (RectF) -> Unit {
    override fun invoke(p1: RectF) {
        receiver.updateCapsuleBounds(p1)
    }
}
