/*
 * Gives the key the callback derives from the suite at a list index.
 */
package io.legado.app.ui.main.explore


class DiscoverySuiteKeyFunction(
    private val key: (DiscoverySuite) -> Any,
    private val items: List<DiscoverySuite>
) : Function1<Int, Any> {

    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
