package io.legado.app.ui.main.ai.compose

/**
 * Default content type for image result items: none.
 */
object ImageResultNoKey : (AiImageResultUi) -> Any? {
    /**
     * Gives every item null, so all items share one content type.
     */
    override fun invoke(item: AiImageResultUi): Any? = null
}
