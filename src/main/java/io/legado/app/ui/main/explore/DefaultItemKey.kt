package io.legado.app.ui.main.explore

// Default content type for list items: every item has the same (null) type.
private object DefaultItemContentType : (Any?) -> Any? {
    /**
     * The item is ignored, so any item, even null, is accepted.
     */
    override fun invoke(item: Any?): Any? = null
}
