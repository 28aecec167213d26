package io.legado.app.ui.main.ai.compose

/**
 * Holds one image result as strings: an id, the image and its prompt.
 */
data class AiImageResultUi(
    val imageId: String,
    val image: String,
    val prompt: String,
)
