/*
 * Maps a list index to the key of the item at that index.
 */
package io.legado.app.ui.book.read.config

private class EnginePickerKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
