package io.legado.app.ui.main.ai.compose

// Maps a lazy-list index to the content type of the item at that position
class CompanionItemContentType<T>(
    private val contentType: ((T) -> Any?),
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * index must lie within items. A null content type passes through.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
