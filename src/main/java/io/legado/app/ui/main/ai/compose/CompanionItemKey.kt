package io.legado.app.ui.main.ai.compose

// Maps a lazy-list index to the key of the item at that position
class CompanionItemKey<T>(
    private val key: ((T) -> Any),
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
