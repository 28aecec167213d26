package io.legado.app.ui.book.read.config

// Default content type of a lazy list item: none.
private object EngineDetailItemKeyDefault : (Any?) -> Any? {
    /**
     * Returns null for every argument, so all items share one content type.
     */
    override fun invoke(it: Any?): Void? = null
}
