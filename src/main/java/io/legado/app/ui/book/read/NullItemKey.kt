/*
 * A key function that returns null for every item, whatever its variant.
 */
package io.legado.app.ui.book.read

internal object NullItemKey : (ReadAiMessageItem) -> Any? {
    override fun invoke(item: ReadAiMessageItem): Any? = null
}
