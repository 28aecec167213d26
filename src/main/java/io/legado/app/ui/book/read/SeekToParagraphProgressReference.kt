/*
 * Function object passing its Float argument unchanged to the held panel's
 * seekToParagraphProgress.
 */
package io.legado.app.ui.book.read

internal class SeekToParagraphProgressReference(private val receiver: ReadAloudPlayerPanel) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        receiver.seekToParagraphProgress(p1)
    }
}
