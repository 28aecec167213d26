/*
 * Turns a list index into the key that the given function assigns to that item.
 */
package io.legado.app.ui.book.read

internal class ChapterSheetKey(
    private val key: (ReadAloudPlayerPanel.ChapterPreviewUi) -> Any,
    private val items: List<ReadAloudPlayerPanel.ChapterPreviewUi>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
