/*
 * Adapts a per-item contentType function into an index-based one by reading items at that index.
 */
package io.legado.app.ui.config

internal class KitSectionItemContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
