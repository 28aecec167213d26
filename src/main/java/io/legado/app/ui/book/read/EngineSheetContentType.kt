/*
 * Returns the content type the given function assigns to the item at an index.
 */
package io.legado.app.ui.book.read

internal class EngineSheetContentType(
    private val contentType: (ReadAloudPlayerPanel.TtsEngineUi) -> Any?,
    private val items: List<ReadAloudPlayerPanel.TtsEngineUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
