package io.legado.app.ui.book.read.config

// Default content type of a lazy list item: none.
private object SpeakEngineScreenItemKeyDefault : (Any?) -> Any? {
    /**
     * Null for every argument, so all items fall into one shared content type.
     */
    override fun invoke(it: Any?): Void? = null
}
