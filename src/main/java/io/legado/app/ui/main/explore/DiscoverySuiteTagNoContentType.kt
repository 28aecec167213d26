/*
 * Content-type function that ignores its argument and always returns null.
 */
package io.legado.app.ui.main.explore

private object DiscoverySuiteTagNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
