package io.legado.app.ui.book.read

// Default content type for list items: none.
internal object SceneNoContentType : (Any?) -> Any? {
    /**
     * Ignores the item and always returns null, so every row shares one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
