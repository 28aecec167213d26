/*
 * Returns the content type the given function assigns to the item at an index.
 */
package io.legado.app.ui.book.read

internal class CharactersSheetContentType(
    private val contentType: (ReadAloudPlayerPanel.CharacterPreviewUi) -> Any?,
    private val items: List<ReadAloudPlayerPanel.CharacterPreviewUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
