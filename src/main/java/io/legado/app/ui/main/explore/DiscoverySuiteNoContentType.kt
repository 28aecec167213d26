/*
 * Returns null as the content type for every item given.
 */
package io.legado.app.ui.main.explore


object DiscoverySuiteNoContentType : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
