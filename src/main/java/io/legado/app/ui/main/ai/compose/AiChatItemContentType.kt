/*
 * Adapts a per-item content-type function into a lookup by index over the given chat items.
 */
package io.legado.app.ui.main.ai.compose

class AiChatItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<AiChatUiItem>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
