/*
 * Turns a per-item key function into an index-based key lookup over the given results.
 */
package io.legado.app.ui.main.ai.compose

class ImageResultKeyAt(
    private val key: (AiImageResultUi) -> Any,
    private val items: List<AiImageResultUi>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
