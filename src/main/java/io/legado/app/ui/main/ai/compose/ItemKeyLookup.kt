/*
 * Returns the key function's result for the item at the given index.
 */
package io.legado.app.ui.main.ai.compose

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
