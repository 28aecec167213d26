/*
 * Maps an index to a key using only the target there, not the index.
 */
package io.legado.app.ui.main.explore

internal class DiscoverySuiteTagKey(
    private val key: (DiscoverySuiteWidgetTarget) -> Any,
    private val items: List<DiscoverySuiteWidgetTarget>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
