/*
 * Maps a list index to the key computed for that item.
 */
package io.legado.app.ui.main.explore

private class ItemKeyFunction<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
