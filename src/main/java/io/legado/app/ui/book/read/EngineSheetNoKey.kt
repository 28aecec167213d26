/*
 * Ignores its argument and returns null for any item given.
 */
package io.legado.app.ui.book.read

internal object EngineSheetNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
