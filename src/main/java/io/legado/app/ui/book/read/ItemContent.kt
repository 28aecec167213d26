/*
 * Renders the row at an index of items, choosing by variant: messages go to ReadAiMessageRow and
 * process steps go to ReadAiProcessRow, both with the shared style and fullscreen flag.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import io.legado.app.ui.main.ai.compose.AiComposeStyle

internal class ItemContent(
    private val items: List<ReadAiMessageItem>,
    private val requesting: Boolean,
    private val messages: List<ReadAiMessage>,
    private val style: AiComposeStyle,
    private val fullscreen: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        when (val item = items[index]) {
            is ReadAiMessageItem.Message -> ReadAiMessageRow(
                message = item.message,
                pending = requesting && item.message == messages.lastOrNull(),
                style = style,
                fullscreen = fullscreen
            )

            is ReadAiMessageItem.Process -> ReadAiProcessRow(
                steps = item.steps,
                style = style,
                fullscreen = fullscreen
            )
        }
    }
}
