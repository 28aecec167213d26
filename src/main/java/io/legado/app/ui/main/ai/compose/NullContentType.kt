/*
 * Content type function that returns null for every item, so no item gets a distinct type.
 */
package io.legado.app.ui.main.ai.compose

internal object NullContentType : (Any) -> Any? {

    override fun invoke(item: Any): Any? {
        return null
    }
}
