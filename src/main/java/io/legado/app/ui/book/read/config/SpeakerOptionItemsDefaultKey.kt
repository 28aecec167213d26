/*
 * Ignores its item and always returns null.
 */
package io.legado.app.ui.book.read.config

internal object SpeakerOptionItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
