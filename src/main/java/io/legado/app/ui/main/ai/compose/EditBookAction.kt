/*
 * Calls the stored edit callback with the stored book each time it is invoked, taking no arguments
 * itself.
 */
package io.legado.app.ui.main.ai.compose

import io.legado.app.ui.main.ai.AiWorldBookConfig

private class EditBookAction(
    private val onEditBook: (AiWorldBookConfig) -> Unit,
    private val book: AiWorldBookConfig
) : () -> Unit {
    override fun invoke() = onEditBook(book)
}
