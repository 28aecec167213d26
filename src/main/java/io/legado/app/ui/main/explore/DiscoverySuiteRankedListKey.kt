/*
 * Maps an index to a key by calling key with the index and its target.
 */
package io.legado.app.ui.main.explore

internal class DiscoverySuiteRankedListKey(
    private val key: (Int, DiscoverySuiteWidgetTarget) -> Any,
    private val items: List<DiscoverySuiteWidgetTarget>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
