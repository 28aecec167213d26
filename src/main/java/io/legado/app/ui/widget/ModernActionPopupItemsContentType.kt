/*
 * Reports a null content type for every index of items.
 */
package io.legado.app.ui.widget

class ModernActionPopupItemsContentType(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
