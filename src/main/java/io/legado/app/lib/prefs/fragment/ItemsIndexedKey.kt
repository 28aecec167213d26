package io.legado.app.lib.prefs.fragment

// Maps a list index to the key built from the index and the item at it.
class ItemsIndexedKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
