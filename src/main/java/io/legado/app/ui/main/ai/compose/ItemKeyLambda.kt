/*
 * Works the same way for keys: the key for position n is key(items[n]), and an out-of-range
 * position throws.
 */
package io.legado.app.ui.main.ai.compose

internal class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {

    override fun invoke(position: Int): Any {
        return key(items[position])
    }
}
