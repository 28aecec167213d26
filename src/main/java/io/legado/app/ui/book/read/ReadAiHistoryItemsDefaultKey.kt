package io.legado.app.ui.book.read

/**
 * Default content type for the history items: none.
 */
object ReadAiHistoryItemsDefaultKey : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
