package io.legado.app.lib.prefs.fragment

// Reads the item at the index but gives no content type for it.
class ItemsIndexedContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading the item still enforces the index range, and returning null gives every item the
        // same content type.
        items[index]
        return null
    }
}
