/*
 * Gives the callback's content type for the suite at a list index; an out-of-range index throws.
 */
package io.legado.app.ui.main.explore


class DiscoverySuiteContentTypeFunction(
    private val contentType: (DiscoverySuite) -> Any?,
    private val items: List<DiscoverySuite>
) : Function1<Int, Any?> {

    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
