/*
 * Binds one world book to an add-entry callback, so invoking it needs no arguments.
 */
package io.legado.app.ui.main.ai.compose

import io.legado.app.ui.main.ai.AiWorldBookConfig

private class AddEntryAction(
    private val onAddEntry: (AiWorldBookConfig) -> Unit,
    private val book: AiWorldBookConfig
) : () -> Unit {
    override fun invoke() = onAddEntry(book)
}
