package io.legado.app.ui.book.read

/**
 * Maps an item index to the content type computed for the item at that index.
 */
class ReadAiHistoryItemsContentType(contentType: Function1<Any?, Any?>, items: List<Any>) : Function1<Int, Any?> {
    private val contentType: Function1<Any?, Any?>
    private val items: List<Any>
    init {
        this.contentType = contentType
        this.items = items
    }
    override operator fun invoke(index: Int): Any? {
        // An index outside items throws; a null result is passed through as the item's content
        // type.
        return contentType.invoke(items.get(index))
    }
}
