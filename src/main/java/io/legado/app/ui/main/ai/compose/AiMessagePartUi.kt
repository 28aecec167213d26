/*
 * Models the pieces a message is split into for display: a chain of process steps, text, image
 * results or found books, each carrying its own id.
 */
package io.legado.app.ui.main.ai.compose

sealed class AiMessagePartUi {
    /**
     * Every variant must supply an id, so callers can handle parts without checking the subtype.
     */
    abstract val id: String

    data class ProcessChain(
        override val id: String,
        val steps: List<AiProcessStepUi>,
    ) : AiMessagePartUi()

    data class Text(
        override val id: String,
        val messageId: String,
        val content: String,
        val pending: Boolean,
    ) : AiMessagePartUi()

    data class Images(
        override val id: String,
        val images: List<AiImageResultUi>,
    ) : AiMessagePartUi()

    data class SearchBooks(
        override val id: String,
        val books: List<AiSearchBookUi>,
    ) : AiMessagePartUi()
}
