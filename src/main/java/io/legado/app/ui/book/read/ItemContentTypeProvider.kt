/*
 * Turns an item-to-content-type function into an index-based one by looking up items at that
 * index.
 */
package io.legado.app.ui.book.read

internal class ItemContentTypeProvider(
    private val contentType: (ReadAiMessageItem) -> Any?,
    private val items: List<ReadAiMessageItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
