/*
 * Function object passing its Int argument unchanged to the panel's seekToChapterPosition.
 */
package io.legado.app.ui.book.read

internal class SeekToChapterPositionReference(private val receiver: ReadAloudPlayerPanel) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        receiver.seekToChapterPosition(p1)
    }
}
