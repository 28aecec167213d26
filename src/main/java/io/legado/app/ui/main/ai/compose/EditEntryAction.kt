/*
 * Partially applies the edit callback to its book: invoking it with an entry calls the callback
 * with that book first, then the entry.
 */
package io.legado.app.ui.main.ai.compose

import io.legado.app.ui.main.ai.AiWorldBookConfig
import io.legado.app.ui.main.ai.AiWorldBookEntryConfig

private class EditEntryAction(
    private val onEditEntry: (AiWorldBookConfig, AiWorldBookEntryConfig) -> Unit,
    private val book: AiWorldBookConfig
) : (AiWorldBookEntryConfig) -> Unit {
    override fun invoke(entry: AiWorldBookEntryConfig) = onEditEntry(book, entry)
}
