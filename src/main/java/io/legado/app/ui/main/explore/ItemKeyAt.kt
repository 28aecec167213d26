/*
 * Maps an index to its item's key, via the supplied key function.
 */
package io.legado.app.ui.main.explore

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
