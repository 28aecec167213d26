package io.legado.app.ui.main.ai.compose

import io.legado.app.ui.main.ai.AiWorldBookConfig
import io.legado.app.ui.main.ai.AiWorldBookEntry

/**
 * Binds the book so each entry row needs to supply only its entry.
 */
private class ToggleEntryAction(
    private val onToggleEntry: (AiWorldBookConfig, AiWorldBookEntry) -> Unit,
    private val book: AiWorldBookConfig
) : (AiWorldBookEntry) -> Unit {
    override fun invoke(entry: AiWorldBookEntry) = onToggleEntry(book, entry)
}
