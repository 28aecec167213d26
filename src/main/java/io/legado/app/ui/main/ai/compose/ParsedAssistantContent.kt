/*
 * Bundles an assistant reply's text with lists of book and image results.
 */
package io.legado.app.ui.main.ai.compose

private data class ParsedAssistantContent(
    val content: String,
    val books: List<AiSearchBookUi>,
    val images: List<AiImageResultUi>
)
