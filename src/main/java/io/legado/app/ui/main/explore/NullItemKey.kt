/*
 * A key function that returns null for every item it receives.
 */
package io.legado.app.ui.main.explore

object NullItemKey : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? {
        return null
    }
}
