/*
 * Turns a per-item content-type function into an index lookup over the given image results.
 */
package io.legado.app.ui.main.ai.compose

class ImageResultContentTypeAt(
    private val contentType: (AiImageResultUi) -> Any?,
    private val items: List<AiImageResultUi>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
