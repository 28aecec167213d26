package io.legado.app.ui.book.read.config

// Default content type for list items: no specific type
private object SpeakerPickerDefaultContentType : (Any?) -> Any? {
    /**
     * Null puts every item in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
