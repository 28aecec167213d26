/*
 * Models each list entry as a wrapped message, which takes that message's id, or as a list of
 * process steps that carries its own id.
 */
package io.legado.app.ui.book.read

import io.legado.app.ui.main.ai.compose.AiProcessStepUi

internal sealed class ReadAiMessageItem {
    abstract val id: String

    data class Message(val message: ReadAiMessage) : ReadAiMessageItem() {
        override val id: String = message.id
    }

    data class Process(
        override val id: String,
        val steps: List<AiProcessStepUi>
    ) : ReadAiMessageItem()
}
