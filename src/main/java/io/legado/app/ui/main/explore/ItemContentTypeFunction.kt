/*
 * Turns a content-type lambda per item into a lookup by list index.
 */
package io.legado.app.ui.main.explore

private class ItemContentTypeFunction<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
