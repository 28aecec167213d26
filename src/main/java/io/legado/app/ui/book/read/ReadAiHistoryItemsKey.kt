package io.legado.app.ui.book.read

/**
 * Maps an item index to the key computed for the item at that index.
 */
class ReadAiHistoryItemsKey(key: Function1<Any?, Any>, items: List<Any>) : Function1<Int, Any> {
    private val key: Function1<Any?, Any>
    private val items: List<Any>
    init {
        this.key = key
        this.items = items
    }
    override operator fun invoke(index: Int): Any {
        // An index outside items throws; the key is whatever the wrapped function returns.
        return key.invoke(items.get(index))
    }
}
