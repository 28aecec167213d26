package io.legado.app.ui.main.bookshelf

// Default content type: every item has none.
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Null for every index puts all items in one shared content type.
     */
    override fun invoke(index: Any?): Nothing? = null
}
