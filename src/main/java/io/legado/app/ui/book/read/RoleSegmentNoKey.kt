/*
 * A key function that ignores its item and returns null.
 */
package io.legado.app.ui.book.read

internal object RoleSegmentNoKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
