/*
 * Wraps a scene segment as a no-argument callback passing its chapterPosition to onCueSelect.
 */
package io.legado.app.ui.book.read

internal class CueSelectAction(
    private val segment: ReadAloudPlayerPanel.SceneSegmentUi,
    private val onCueSelect: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        onCueSelect(segment.chapterPosition)
    }
}
