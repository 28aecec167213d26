/*
 * Turns a lazy-list index into a content type by applying contentType to the item at that index.
 */
package io.legado.app.ui.main.bookshelf.style2

class ContentTypeByIndex(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
