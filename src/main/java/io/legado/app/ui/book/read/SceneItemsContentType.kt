package io.legado.app.ui.book.read

// Maps a list position to the content type of the item at that position.
internal class SceneRowContentType(
    private val contentType: (ReadAloudPlayerPanel.SceneSegmentUi) -> Any?,
    private val items: List<ReadAloudPlayerPanel.SceneSegmentUi>
) : (Int) -> Any? {
    /**
     * Same lookup as the key mapper, so an out-of-range index throws too.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
