/*
 * Turns a list index into a key via key(index, items[index]).
 */
package io.legado.app.ui.widget

class ModernActionPopupItemsKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
