/*
 * Returns the content type the given function assigns to the item at an index.
 */
package io.legado.app.ui.book.read

internal class ChapterSheetContentType(
    private val contentType: (ReadAloudPlayerPanel.ChapterPreviewUi) -> Any?,
    private val items: List<ReadAloudPlayerPanel.ChapterPreviewUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
