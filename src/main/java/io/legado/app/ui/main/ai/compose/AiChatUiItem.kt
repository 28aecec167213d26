/*
 * Row types for the chat list, each keyed by id: user text, or an assistant reply built from
 * parts.
 */
package io.legado.app.ui.main.ai.compose

sealed class AiChatUiItem {
    abstract val id: String

    data class User(
        override val id: String,
        val content: String
    ) : AiChatUiItem()

    /**
     * The defaults describe a reply with no alternatives: variant 0 of 1.
     */
    data class Assistant(
        override val id: String,
        val primaryMessageId: String,
        val parts: List<AiMessagePartUi>,
        val variantGroupId: String? = null,
        val variantIndex: Int = 0,
        val variantTotal: Int = 1
    ) : AiChatUiItem()
}
