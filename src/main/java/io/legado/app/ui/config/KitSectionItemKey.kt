/*
 * Adapts a per-item key function into an index-based one using items.
 */
package io.legado.app.ui.config

internal class KitSectionItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
