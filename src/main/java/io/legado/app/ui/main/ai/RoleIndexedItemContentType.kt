/*
 * Adapts a per-item content-type function into an index-based one by applying it to items[index].
 */
package io.legado.app.ui.main.ai

internal class RoleIndexedItemContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
