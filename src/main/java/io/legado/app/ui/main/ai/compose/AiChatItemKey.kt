/*
 * Turns a per-item key function into a lookup by index; an index outside items throws.
 */
package io.legado.app.ui.main.ai.compose

class AiChatItemKey(
    private val key: (Any?) -> Any,
    private val items: List<AiChatUiItem>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
