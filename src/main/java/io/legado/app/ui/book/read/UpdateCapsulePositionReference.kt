package io.legado.app.ui.book.read

/**
 * Takes the two Float arguments of the panel method, in order.
 */
internal class UpdateCapsulePositionReference(private val receiver: ReadAloudPlayerPanel) : (Float, Float) -> Unit {
    override fun invoke(p1: Float, p2: Float) {
        receiver.updateCapsulePosition(p1, p2)
    }
}
