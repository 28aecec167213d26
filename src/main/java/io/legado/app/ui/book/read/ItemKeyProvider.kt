/*
 * Turns an item-to-key function into an index-to-key function by reading items at that index.
 */
package io.legado.app.ui.book.read

internal class ItemKeyProvider(
    private val key: (ReadAiMessageItem) -> Any?,
    private val items: List<ReadAiMessageItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
