/*
 * Turns an item-to-key function into an index-to-key function by reading the item at that index
 * from items.
 */
package io.legado.app.ui.book.read.config

internal class SpeakerGroupItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}
