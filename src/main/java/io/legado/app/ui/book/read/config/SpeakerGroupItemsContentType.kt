/*
 * Turns an item-to-content-type function into an index-based one by first reading the item at that
 * index from items.
 */
package io.legado.app.ui.book.read.config

internal class SpeakerGroupItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
