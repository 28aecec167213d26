/*
 * Turns a per-item content type function into a per-position one by looking up items[position]. A
 * position outside the list throws.
 */
package io.legado.app.ui.main.ai.compose

internal class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {

    override fun invoke(position: Int): Any? {
        return contentType(items[position])
    }
}
