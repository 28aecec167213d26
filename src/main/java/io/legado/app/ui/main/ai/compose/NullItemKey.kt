/*
 * A single shared key function that ignores its argument and always returns null.
 */
package io.legado.app.ui.main.ai.compose

object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
