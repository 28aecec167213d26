package io.legado.app.ui.book.read

// Maps a list position to the key of the item at that position.
internal class SceneRowKey(
    private val key: (ReadAloudPlayerPanel.SceneSegmentUi) -> Any,
    private val items: List<ReadAloudPlayerPanel.SceneSegmentUi>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException unless index is a valid position in items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
