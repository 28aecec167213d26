/*
 * Maps an index to a content type by applying contentType to the target at that index.
 */
package io.legado.app.ui.main.explore

internal class DiscoverySuiteTagContentType(
    private val contentType: (DiscoverySuiteWidgetTarget) -> Any,
    private val items: List<DiscoverySuiteWidgetTarget>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = contentType(items[index])
}
